package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.GoogleBilling.IabHelper;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import platform.PlatformServer;

/**
 * Runs MainActivity as Unity does, against the stand-in platform server, and reads what it sends
 * to Unity from the printed UnitySendMessage lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityTestBase {
    protected PlatformServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream originalOut;
    private int readUpTo = 0;

    @Before
    public void startServer() throws IOException {
        originalOut = System.out;
        System.setOut(new PrintStream(printed, true));
        SPUtils.getInstance().clear();
        restartServer();
    }

    /** A new server, the one the SDK inits on from now on. */
    protected void restartServer() throws IOException {
        server = newServer();
        NetWorkConst.KmainURL = server.url();
    }

    @After
    public void stopServer() {
        System.setOut(originalOut);
        server.stop();
        IabHelper.setPaysForTest(false);
    }

    protected PlatformServer newServer() throws IOException {
        return new PlatformServer("gogogame", false);
    }

    /** Creates the activity, which inits the SDK, and waits for init to succeed. */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        message("InitCallback");
        return activity;
    }

    /** The payload of the next message to GameManager with that method name. */
    protected String message(String method) {
        String prefix = "UnitySendMessage GameManager " + method + " ";
        String[] found = new String[1];
        await(() -> {
            String text = printed.toString();
            int at = text.indexOf(prefix, readUpTo);
            int end = at < 0 ? -1 : text.indexOf('\n', at);
            if (end < 0) {
                return false;
            }
            found[0] = text.substring(at + prefix.length(), end);
            readUpTo = end;
            return true;
        });
        return found[0];
    }

    /** Whether any message to GameManager was sent since the last one read. */
    protected boolean messageSent() {
        idleFor(300);
        return printed.toString().indexOf("UnitySendMessage GameManager", readUpTo) >= 0;
    }

    /** The requests the server got on that path, once there are at least count of them. */
    protected List<Map<String, String>> requests(String path, int count) {
        List<Map<String, String>> found = new ArrayList<>();
        await(() -> {
            found.clear();
            synchronized (server.requests) {
                for (Map<String, String> request : server.requests) {
                    if (request.get("path").equals(path)) {
                        found.add(request);
                    }
                }
            }
            return found.size() >= count;
        });
        return found;
    }

    protected Map<String, String> request(String path) {
        return requests(path, 1).get(0);
    }

    /** The screen that the activity started last for a result, or null. */
    protected IntentForResult startedForResult() {
        idleFor(100);
        IntentForResult last = null;
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = next;
        }
        return last;
    }

    /** A host screen's reply, with extras given as key, value pairs. */
    protected void reply(int requestCode, int resultCode, String... extras) {
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        activity.onActivityResult(requestCode, resultCode, data);
    }

    /** The reply that the call hands to its callback on success; a failure fails the test. */
    protected JSONObject successOf(Consumer<EyuApiCallback> call) {
        JSONObject[] reply = new JSONObject[1];
        call.accept(new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                reply[0] = EyuApiResult;
            }

            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                throw EyuApiError;
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    /** The JSON that the call hands to its callback as its failure; a success fails the test. */
    protected JSONObject failureOf(Consumer<EyuApiCallback> call) throws Exception {
        Error[] failure = new Error[1];
        call.accept(new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                throw new AssertionError("succeeded: " + EyuApiResult);
            }

            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                failure[0] = EyuApiError;
            }
        });
        await(() -> failure[0] != null);
        return new JSONObject(failure[0].getMessage());
    }

    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    protected void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
