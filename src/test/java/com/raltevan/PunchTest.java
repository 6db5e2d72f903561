/*
 * Tests of IN/OUT punching from the drawer. A confirm question comes first, then a waiting dialog
 * while GPS fixes are collected. The punch is posted once enough close fixes arrive or the wait
 * times out, and GPS and permission checks come before any question. fix simulates a GPS reading,
 * confirm answers the question and returns the wait dialog, and closeFixesPunch runs a whole
 * punch. The number of fixes follows GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT, so the
 * tests track that constant.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltevan.utils.GetLocationUsingGoogleApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** IN / OUT punch from the drawer, and the fix counting it rests on. */
public class PunchTest extends AppTestCase {
    /** The phone's GPS reports lat,lng; delivered without letting time pass. */
    static void fix(Application app, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current clock time.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling the main looper delivers the simulated fix to the registered listeners before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest question with its positive button; returns the location wait dialog. */
    static ProgressDialog confirm(String question) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question text must match before it is answered.
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive answer, the latest dialog is the location wait dialog.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Getting your current location..!", shadowOf(wait).getMessage().toString());
        return wait;
    }

    private JsonObject punch(int i) {
        return server.state.getAsJsonArray("punches").get(i).getAsJsonObject();
    }

    private String label() {
        return ((TextView) current().findViewById(R.id.tv_in_out)).getText().toString();
    }

    /** MIN_LOCATION_CHECK_COUNT fixes within MIN_LOCATION_RADIUS: one fewer keeps waiting, the last one punches. */
    private void closeFixesPunch(String type, String toast) {
        clickDrawer(R.id.tr_in_out);
        Dialog wait = confirm("Are you sure you want to " + type + "?");
        // Each of these fixes sits 0.0001° of longitude further east, about 10.6 m apart at this
        // latitude.
        for (int i = 1; i < GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT; i++) fix(app, 18.5204, 73.8567 + i * 0.0001);
        assertTrue(wait.isShowing());
        // The last fix is 0.0002° north of the first, and its coordinates are the ones posted as
        // 18.5206, 73.8567.
        fix(app, 18.5206, 73.8567);
        assertFalse(wait.isShowing());
        waitFor(() -> controller.get().isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // After the punch, no receiver for the broadcast remains registered.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ClassGlobal.BROADCAST_NAME)));
    }

    @Test
    public void punchInThenOut() {
        login("ravi", "ravi@123");
        assertEquals("IN PUNCH", label());
        closeFixesPunch("In", "You are punched in successfully...!");
        assertEquals("OUT PUNCH", label());
        assertTrue(app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).getBoolean("isAttend", false));
        // An IN punch is stored with status 1 and an OUT punch with status 2.
        assertEquals("1", punch(0).get("in_out_status").getAsString());
        assertEquals("18.5206", punch(0).get("latitude").getAsString());
        assertEquals("73.8567", punch(0).get("longitude").getAsString());

        closeFixesPunch("Out", "You are punched out successfully...!");
        assertEquals("IN PUNCH", label());
        assertFalse(app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).getBoolean("isAttend", true));
        assertEquals("2", punch(1).get("in_out_status").getAsString());
    }

    @Test
    public void scatteredFixesWaitForTheTimeoutWhichSendsTheLastFix() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.tr_in_out);
        Dialog wait = confirm("Are you sure you want to In?");
        fix(app, 18.5204, 73.8567);
        fix(app, 18.5304, 73.8567); // ~1.1 km away: the count starts again here
        fix(app, 18.5305, 73.8567);
        assertTrue(wait.isShowing());
        // No punch has been posted while the wait dialog shows.
        assertEquals(0, server.state.getAsJsonArray("punches").size());
        // The wait ends only by timeout, and the posted latitude is that of the last fix, 18.5305.
        waitFor(() -> controller.get().isFinishing());
        assertEquals("18.5305", punch(0).get("latitude").getAsString());
        assertEquals("OUT PUNCH", label());
    }

    @Test
    public void punchNeedsGpsAndOneLocationPermission() {
        login("ravi", "ravi@123");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the enable prompt appears before any punch question.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickDrawer(R.id.tr_in_out);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With both location permissions denied, the user is sent to the settings message.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clickDrawer(R.id.tr_in_out);
        assertEquals("Please allow location permission from setting and try again..!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Coarse permission alone is enough to reach the punch question, and nothing is posted
        // before it is answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        clickDrawer(R.id.tr_in_out);
        assertEquals("Are you sure you want to In?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, server.state.getAsJsonArray("punches").size());
    }
}
