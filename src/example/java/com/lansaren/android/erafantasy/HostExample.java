package com.lansaren.android.erafantasy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import platform.PlatformServer;

/**
 * The host example: starts the stand-in platform server, points the SDK at it and creates the
 * real MainActivity under Robolectric. Each line of standard input is either a MainActivity method
 * and its arguments, called as Unity calls it, or "result requestCode resultCode [key=value ...]",
 * a host screen's reply handed to onActivityResult. It prints each UnitySendMessage, each line
 * MainActivity logs, each request the server gets and each activity started. At the end of input
 * the activity is destroyed, as when the host closes the game. -Dplatform.h5=true makes the server
 * answer payments with its H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** The tag MainActivity logs under. */
    private static final String LOG_TAG = "Baize==================";
    private static int logsPrinted = 0;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer("gogogame", Boolean.getBoolean("platform.h5"));
        NetWorkConst.KmainURL = server.url();
        // Robolectric's process id is 0 otherwise, and utilcode reads /proc/<pid>/cmdline.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (words[0].equals("result")) {
                    Intent data = null;
                    for (int i = 3; i < words.length; i++) {
                        String[] pair = words[i].split("=", 2);
                        data = data == null ? new Intent() : data;
                        data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                    activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
                } else {
                    call(activity, words);
                }
            } catch (Exception e) {
                System.out.println("error " + e);
            }
            settle(activity);
        }
        controller.pause().stop().destroy();
        System.out.println("destroyed MainActivity");
        settle(activity);
        server.stop();
    }

    /** Calls the public MainActivity method of that name and argument count. */
    private static void call(MainActivity activity, String[] words) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                method.invoke(activity, args);
                return;
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    /**
     * Lets the replies of the network come back to the main thread, and prints new log lines of
     * MainActivity and started activities.
     */
    private static void settle(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LOG_TAG);
            for (; logsPrinted < logs.size(); logsPrinted++) {
                System.out.println("log " + logs.get(logsPrinted).msg);
            }
            for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                Intent intent = started.intent;
                StringBuilder text = new StringBuilder("started ").append(intent.getComponent() != null
                        ? intent.getComponent().getShortClassName() : intent.getAction());
                if (started.requestCode >= 0) {
                    text.append(" for result ").append(started.requestCode);
                }
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        text.append(' ').append(key).append('=').append(extras.get(key));
                    }
                }
                System.out.println(text);
            }
            Thread.sleep(50);
        }
    }
}
