/*
 * Robolectric tests that drive MainActivity's buy screen, more-apps list and first-start install
 * report against a local HTTP stub on port 8931. The stub is started before each test and stopped
 * after it. Replies come in off the main thread, so idleUntil polls a condition while draining the
 * main looper until the results reach the UI. Each test checks toast text, started intents, stored
 * config values or the stub's recorded installs.
 */
package com.norrofen.lantingxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Buy, More apps and the install count, through the stub server that the URL strings name. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh stub for each test, on the host and port that the app's links use, as the
        // download URL asserted below shows.
        server = StubServer.start(8931);
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Idles the main looper until done, giving background threads up to 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The first idle runs already posted work before the condition is first checked.
        shadowOf(Looper.getMainLooper()).idle();
        // At most 200 rounds of 50 ms, about 10 s, ending early once done holds; callers assert
        // afterwards, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app and opens a drawer entry (4 buy, 5 more). */
    private static Activity open(int drawerPosition) {
        // setup() carries the activity through create, start and resume, so the drawer list
        // exists.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(drawerPosition);
        // The idle runs the work the click posted, so the chosen screen is shown before the caller
        // looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyRefusesTheCodeAndAsksForAnEmptyOne() throws Exception {
        Activity activity = open(4);
        Button active = activity.findViewById(R.id.active_button);
        // With the code field empty, the click is refused at once without any request, so the
        // toast can be asserted without idling.
        active.performClick();
        assertEquals(activity.getString(R.string.please_input_register_code), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.register_code)).setText("ABCD-1234");
        // A nonempty code goes to the stub, which reports that it does not exist; the toast comes
        // only after the reply, hence idleUntil.
        active.performClick();
        String notExists = activity.getString(R.string.register_code_not_exists);
        idleUntil(() -> notExists.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notExists, ShadowToast.getTextOfLatestToast());
        // A refused code leaves the register level at 0.
        assertEquals(0, ConfigUtils.getRegisterLevel(activity));
    }

    @Test
    public void moreListsTheServersAppsAndARowOpensItsLink() throws Exception {
        Activity activity = open(5);
        ListView list = activity.findViewById(R.id.more_list);
        // The adapter is set only once the app list has been received.
        idleUntil(() -> list.getAdapter() != null);
        // The stub's answer gives three rows.
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        // Tapping row 1 starts ACTION_VIEW on that app's download link.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8931/download/lishu.apk", intent.getDataString());
    }

    @Test
    public void withoutANetworkBuyAndMoreSaySoAndBuyNowOpensTheShop() {
        Activity activity = open(4);
        // Removing the active network makes the app see no connection, so it answers before any
        // request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.register_code)).setText("ABCD-1234");
        activity.findViewById(R.id.active_button).performClick();
        String noNetwork = activity.getString(R.string.no_network_connection);
        // No idle is needed: the offline check and its toast happen during the click.
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.buy_now).performClick();
        // Buy now still works offline and opens the shop link from resources.
        assertEquals(activity.getString(R.string.taobaoWebLink), shadowOf(activity).getNextStartedActivity().getDataString());

        // Reset clears the last toast, so the next assertion can only pass on a new one.
        ShadowToast.reset();
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartPostsOneInstallAndASecondStartNone() throws Exception {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the install flag is stored; by then the stub has recorded exactly one
        // install.
        idleUntil(() -> ConfigUtils.getInstallFlag(first));
        assertEquals(1, StubServer.installs().size());
        // The recorded install carries the app's package name.
        assertTrue(StubServer.installs().get(0).contains("packageName=com.norrofen.lantingxu"));

        // A second start sees the stored flag; the fixed 500 ms sleep gives any stray request time
        // to arrive before the count is checked again.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StubServer.installs().size());
    }
}
