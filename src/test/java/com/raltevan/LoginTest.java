/*
 * Tests of login and logout. They cover the stored session and the logged-in drawer, each refusal
 * message, the dealer branch versus the employee branch, a login answered after a recreate, the
 * user guide shown after the first login, and the device info posted once. submit types the
 * credentials, taps login and returns the latest toast. That is null when the activity finishes
 * without showing one. prefs opens the "RalteVan" preferences where the session is kept.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    @Test
    public void loginStoresTheSessionAndShowsTheLoggedInDrawer() {
        login("ravi", "ravi@123");
        assertEquals("LOGOUT", text(R.id.tv_login));
        assertEquals("Ravi Patil", text(R.id.tv_navUserName));
        assertTrue(shown(R.id.tr_farmer) && shown(R.id.tr_in_out) && shown(R.id.trLeave) && shown(R.id.trLeaveList));
        // An employee session keeps its user type and a non-empty authorisation key.
        assertEquals("Employee", prefs().getString("user_type", ""));
        assertFalse(prefs().getString("authorisationKey", "").isEmpty());
        // No stored preference value equals the password.
        assertFalse(prefs().getAll().containsValue("ravi@123"));
    }

    @Test
    public void aLoginAnsweredAfterARotationKeepsTheSession() throws Exception {
        launch();
        clickDrawer(R.id.tr_login);
        ((EditText) current().findViewById(R.id.etUsername)).setText("ravi");
        ((EditText) current().findViewById(R.id.etPassword)).setText("ravi@123");
        current().findViewById(R.id.btnLogin).performClick();
        Thread.sleep(500); // the reply waits in the main looper
        controller.recreate();
        // The login reply reaches the recreated activity, and the session is still saved.
        waitFor(() -> prefs().getBoolean("is_login", false));
        assertFalse(prefs().getString("authorisationKey", "").isEmpty());
        // A fresh home screen is opened from the drawer to see whether the drawer label reflects
        // the saved session.
        clickDrawer(R.id.tr_home);
        assertEquals("LOGOUT", text(R.id.tv_login));
    }

    @Test
    public void refusalsShowTheirToastsAndADealerLogsInThroughTheDealerBranch() {
        launch();
        clickDrawer(R.id.tr_login);
        // The refusals come in order: empty username, empty password, wrong password, then an
        // account that awaits activation.
        assertEquals("Please Enter Username", submit("", "x"));
        assertEquals("Please Enter Password", submit("ravi", ""));
        assertEquals("Invalid Username or password..!!", submit("ravi", "wrong"));
        assertEquals("Account Activation is required by Admin.!!", submit("suresh", "suresh@123"));
        server.newKey("1"); // ravi is logged in on another phone
        // A refused login leaves the login screen open.
        assertTrue(submit("ravi", "ravi@123").startsWith("Login could not be possible"));
        assertFalse(controller.get().isFinishing());

        // A dealer login produces no toast. The activity finishes instead, and text() then reads
        // the new home screen.
        submit("dealer", "dealer@123");
        waitFor(() -> controller.get().isFinishing());
        assertEquals("LOGOUT", text(R.id.tv_login));
        assertEquals("Dealer", prefs().getString("user_type", ""));
        // Unlike an employee, a dealer session stores an empty authorisation key.
        assertEquals("", prefs().getString("authorisationKey", ""));
    }

    @Test
    public void logoutTellsTheServerSoTheUserCanLogInAgain() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.tr_login);
        // Tapping the login row while logged in asks for confirmation, and a positive answer logs
        // out.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Logged out successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("LOGIN", text(R.id.tv_login));
        assertFalse(prefs().getBoolean("is_login", false));
        // Logging in again succeeds, which shows the logout freed the session on the server.
        login("ravi", "ravi@123");
        assertEquals("LOGOUT", text(R.id.tv_login));
    }

    @Test
    public void userGuideOpensOnceAfterTheFirstLoginAndFromTheDrawer() {
        login("ravi", "ravi@123");
        // The first login shows the user guide dialog with its web page.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        assertTrue(html(guide.findViewById(R.id.wvUserGuide)).contains("<h3>User Guide</h3>"));
        guide.findViewById(R.id.ivClose).performClick();
        // A new home start must not reopen the guide: the latest dialog is not showing.
        clickDrawer(R.id.tr_home);
        current();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The drawer entry opens the guide again on demand.
        clickDrawer(R.id.trUserGuide);
        assertTrue(html(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wvUserGuide)).contains("<h3>User Guide</h3>"));
    }

    @Test
    public void deviceInfoIsPostedOnceAndKeptUntilItChanges() {
        login("ravi", "ravi@123");
        // A userId of "1" in the MobileInfo preferences marks the snapshot as already posted.
        waitFor(() -> "1".equals(app.getSharedPreferences("MobileInfo", 0).getString("userId", "")));
        assertEquals(1, server.state.getAsJsonArray("mobileInfo").size());
        assertEquals("Employee", server.state.getAsJsonArray("mobileInfo").get(0).getAsJsonObject().get("userType").getAsString());
        // The phone's push token, kept with the snapshot, is not known yet when the next start compares.
        app.getSharedPreferences("MobileInfo", 0).edit().putString("firebaseToken", "fcm-token-1").commit();
        // The next home start compares the stored snapshot and posts nothing, so the server still
        // holds one entry.
        clickDrawer(R.id.tr_home);
        current();
        idle(1000);
        assertEquals(1, server.state.getAsJsonArray("mobileInfo").size());
    }

    private String submit(String user, String password) {
        ShadowToast.reset();
        ((EditText) current().findViewById(R.id.etUsername)).setText(user);
        ((EditText) current().findViewById(R.id.etPassword)).setText(password);
        current().findViewById(R.id.btnLogin).performClick();
        // The condition also ends on a finishing activity, which covers the dealer login that
        // shows no toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || controller.get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
    }
}
