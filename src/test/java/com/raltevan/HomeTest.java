/*
 * Robolectric tests of the home activity. They check the welcome page and the logged-out drawer,
 * count how often the organization details are fetched, follow back presses from a menu screen to
 * the exit question, and check the relaunch after the app returns from the background. Several
 * steps replace the activity with a new instance, so each assertion reads views through current()
 * and never through an earlier reference. slide simulates the frames a drawer animation needs, and
 * away simulates time spent in the background.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.raltevan.activity.Act_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeTest extends AppTestCase {
    @Test
    public void homePageShowsTheOrganizationTextAndTheLoggedOutDrawer() {
        launch();
        // The home text appears only once the web view holds HTML, so the test waits for it before
        // searching for the welcome line.
        waitFor(() -> html(current().findViewById(R.id.webviewHome)) != null);
        assertTrue(html(current().findViewById(R.id.webviewHome)).contains("Welcome to Raltevan"));
        assertEquals("V 1.0", ((TextView) current().findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("LOGIN", ((TextView) current().findViewById(R.id.tv_login)).getText().toString());
        // Logged out, the login row is visible and the farmer, punch, leave and expense rows stay
        // hidden.
        assertTrue(shown(R.id.tr_login));
        assertFalse(shown(R.id.tr_farmer));
        assertFalse(shown(R.id.tr_in_out));
        assertFalse(shown(R.id.trLeave));
        assertFalse(shown(R.id.tr_expenses_list));
    }

    @Test
    public void anEmptyHomeTextIsAskedForOncePerStart() {
        // Blanking organizationHome leaves the home page with empty text, which is the case in
        // which the details are fetched again.
        server.state.getAsJsonObject("organization").addProperty("organizationHome", "");
        // This is captured after the blanking, so the counting handler replies with the empty home
        // text every time.
        JsonElement organization = server.state.get("organization");
        AtomicInteger asked = new AtomicInteger();
        // This replaces the stub's route, so each getOrganizationDetails request is counted before
        // the same organization is returned.
        server.add("Login/getOrganizationDetails", r -> {
            asked.incrementAndGet();
            return organization;
        });
        launch();
        idle(2000);
        // Two seconds of idling still produce a single request for the first start.
        assertEquals(1, asked.get());
        // Opening Home from the drawer starts a new activity, and current() picks it up. That
        // second start asks once more, so the count becomes 2.
        clickDrawer(R.id.tr_home);
        current();
        idle(1000);
        assertEquals(2, asked.get());
    }

    @Test
    public void backRelaunchesHomeFromAMenuScreenAndAsksBeforeExiting() {
        launch();
        // This drawer belongs to the first activity, which stays current until About Us replaces
        // it.
        DrawerLayout drawer = current().findViewById(R.id.drawer_layout);
        current().findViewById(R.id.ll_menu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open is followed by a dialog answered with its negative button.
        // The drawer must still end up closed.
        current().onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        clickDrawer(R.id.tr_about_us);
        Act_Home menuScreen = current();
        // Back from a menu screen does not pop a fragment. It brings a new home instance with
        // nothing in content_frame.
        menuScreen.onBackPressed();
        assertNotSame(menuScreen, current());
        assertNull(current().getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // On a bare home screen, back asks to exit, and a positive answer finishes the activity.
        current().onBackPressed();
        assertEquals("Are you sure to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void comingBackAfterTheRefreshMinutesRelaunchesHome() {
        // refMinutes is static and keeps its value across tests. Zeroing it first means the wait
        // below proves that this launch set it to 5.
        Act_Home.refMinutes = 0;
        launch();
        waitFor(() -> Act_Home.refMinutes == 5);
        clickDrawer(R.id.tr_login); // a screen kept on restart
        Act_Home before = current();
        // Four minutes away is under the five-minute interval, so the same instance and its login
        // form remain.
        away(Duration.ofMinutes(4));
        assertSame(before, current());
        assertTrue(shown(R.id.btnLogin));
        // Six minutes away exceeds the interval, so a fresh home instance appears with no fragment
        // loaded.
        away(Duration.ofMinutes(6));
        assertNotSame(before, current());
        assertNull(current().getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Runs the drawer's computeScroll() between idles, as frames would, so its slide ends. */
    private void slide(DrawerLayout drawer) {
        // Twenty passes with 100 ms idles give the drawer about two seconds of looper time to
        // finish sliding.
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            idle(100);
        }
    }

    private void away(Duration d) {
        // The activity is paused and stopped first, so the clock moves only while it is in the
        // background.
        controller.pause().stop();
        ShadowSystemClock.advanceBy(d);
        // Restart and resume let the activity compare the clock against the time it stopped. The
        // short idle after them runs the work this posts.
        controller.restart().resume();
        idle(200);
    }
}
