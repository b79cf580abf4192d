/*
 * Checks that the FAQ and custom-service calls open EyuFaqActivity on a platform-server page that
 * carries the role's details as query parameters. It also checks that a share goes through a
 * screen started for result and is then reported to the server. Each test starts the activity
 * through the base class, which waits for init. It then calls the activity's Unity-facing methods
 * and reads the outcome from the printed GameManager messages and the requests the server
 * recorded.
 */
package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PagesAndShareTest extends MainActivityTestBase {

    /** The page that the started EyuFaqActivity loads in its WebView. */
    private Uri shownPage() {
        // getNextStartedActivity takes the started intent off Robolectric's list, so each call
        // consumes one screen; two calls in a row see the FAQ page and then the custom page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A real EyuFaqActivity is built from that intent so that its own code loads the URL; the
        // WebView is expected to be the first child of the content view.
        EyuFaqActivity page = Robolectric.buildActivity(EyuFaqActivity.class, started).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        return Uri.parse(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void faqAndServicePagesShowTheRoleOnThePlatformsPage() {
        start();
        activity.openFAQPage("r1", "Hero Name", "s1", "en");
        Uri faq = shownPage();
        // Clearing the query leaves only the page address, for example server.url() plus
        // faq/faq/index, so parameter order and extra parameters don't affect the comparison.
        assertEquals(server.url() + "faq/faq/index", faq.buildUpon().clearQuery().build().toString());
        assertEquals("Hero Name", faq.getQueryParameter("roleName"));
        assertEquals("r1", faq.getQueryParameter("roleId"));
        assertEquals("s1", faq.getQueryParameter("serverId"));
        assertEquals("en", faq.getQueryParameter("lang"));
        activity.openCustomPage("r2", "Mage", "s2", "zh");
        Uri custom = shownPage();
        assertEquals(server.url() + "faq/custom/index", custom.buildUpon().clearQuery().build().toString());
        assertEquals("Mage", custom.getQueryParameter("roleName"));
    }

    @Test
    public void aSharedLinkIsReportedToTheServer() throws Exception {
        start();
        // The share goes out as a screen started for result with request code 64207 and the quote
        // as an extra.
        activity.share("Hello", "http://localhost/a.png");
        IntentForResult screen = startedForResult();
        assertEquals(64207, screen.requestCode);
        assertEquals("Hello", screen.intent.getStringExtra("quote"));
        // A RESULT_OK reply with a postId takes the success path, which the test expects as result
        // 1 under the SwitchAccountCallback name.
        reply(64207, Activity.RESULT_OK, "postId", "p1");
        assertEquals(1, new JSONObject(message("SwitchAccountCallback")).getInt("result"));
        // request waits until the server has recorded fbShare, with the title and image URL as
        // form fields.
        Map<String, String> share = request("account/FbLogin/fbShare");
        assertEquals("Hello", share.get("fb_title"));
        assertEquals("http://localhost/a.png", share.get("fb_imageUrl"));
    }

    @Test
    public void aCancelledShareFailsWith11033() throws Exception {
        start();
        activity.share("Hello", "http://localhost/a.png");
        // Only drains the started screens and idles the looper, so the share screen is open before
        // the reply.
        startedForResult();
        // RESULT_CANCELED takes the cancel path, which must surface as result 11033.
        reply(64207, Activity.RESULT_CANCELED);
        assertEquals(11033, new JSONObject(message("SwitchAccountFailedCallback")).getInt("result"));
    }
}
