/*
 * Gives each Robolectric test a fresh app: a new StubServer, emptied preference files and saved
 * screen data, Picasso's provider, granted location permissions and an enabled GPS provider. Tests
 * launch Act_Home, follow its relaunches through current(), and advance time with step, which
 * moves the main looper 100 ms and sleeps 20 ms of real time; idle and waitFor are built on step.
 */
package com.raltevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.raltevan.activity.Act_Home;
import com.raltevan.stub.StubServer;
import com.raltevan.utils.SharedPreferencesGlobal;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    protected Application app;
    protected ActivityController<Act_Home> controller;

    @Before
    public void setUpApp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the files are already empty when the app reads them.
        app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("com.raltevan", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("MobileInfo", Context.MODE_PRIVATE).edit().clear().commit();
        SharedPreferencesGlobal prefs = SharedPreferencesGlobal.getInstance(app);
        // Resets the home, about, contact and guideline data so no test sees another's.
        prefs.saveHomeData(null);
        prefs.saveAboutUsData(null);
        prefs.saveContactUsData(null);
        prefs.saveUserGuideLine(null);
        prefs.setIsUserguidelinedataShown(false);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.raltevan.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only GPS is switched on; the network provider keeps Robolectric's default.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected Act_Home launch() {
        // setup drives the activity through its start-up lifecycle; visible attaches its window so
        // views lay out and take clicks.
        controller = Robolectric.buildActivity(Act_Home.class).setup().visible();
        return controller.get();
    }

    /** The live Act_Home, following its startActivity(Act_Home) + finish() relaunches. */
    protected Act_Home current() {
        Intent next;
        // Each pass replaces a finishing activity with the one it started, so a chain of
        // relaunches is followed to its end; a finishing activity that started nothing is returned
        // as is.
        while (controller.get().isFinishing() && (next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            controller = Robolectric.buildActivity(Act_Home.class, next).setup().visible();
        }
        return controller.get();
    }

    /** Logs in through the real login screen and returns the relaunched, logged-in Act_Home. */
    protected Act_Home login(String user, String password) {
        if (controller == null) launch();
        clickDrawer(R.id.tr_login);
        ((EditText) current().findViewById(R.id.etUsername)).setText(user);
        ((EditText) current().findViewById(R.id.etPassword)).setText(password);
        current().findViewById(R.id.btnLogin).performClick();
        // The login has gone through once the old Act_Home finishes to relaunch, which current()
        // then follows.
        waitFor(() -> controller.get().isFinishing());
        return current();
    }

    protected void idle(long ms) {
        // Rounds up to whole 100 ms steps: idle(250) runs steps at 0, 100 and 200, which is 300 ms
        // in all.
        for (long t = 0; t < ms; t += 100) step();
    }

    protected void waitFor(BooleanSupplier cond) {
        // The condition is checked before each step, for at most 500 steps: 50 s of looper time
        // and at least 10 s of real time.
        for (int i = 0; i < 500; i++) {
            if (cond.getAsBoolean()) return;
            step();
        }
        fail("timed out waiting");
    }

    protected void clickDrawer(int rowId) {
        current().findViewById(rowId).performClick();
        idle(300);
    }

    /** Clicks the button (DialogInterface.BUTTON_...) of the latest android.app.AlertDialog. */
    protected void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(300);
    }

    /** The HTML last given to the WebView's loadData(base64), or null. */
    protected static String html(WebView w) {
        ShadowWebView.LoadData d = shadowOf(w).getLastLoadData();
        // The last loadData payload is Base64 text, decoded here with the platform's default
        // charset.
        return d == null ? null : new String(Base64.decode(d.data, Base64.DEFAULT));
    }

    protected boolean shown(int id) {
        View v = current().findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep gives threads outside the main looper time to work between steps.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
