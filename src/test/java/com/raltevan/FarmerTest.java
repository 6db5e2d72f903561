/*
 * Exercises the farmer list screen and the farmer remark form, using confirm and fix from
 * PunchTest to answer the punch prompt and to feed locations. Most tests first put an IN punch
 * dated today into the stub server, so that login counts the user as punched in; the first test
 * reaches that state through the drawer's prompt instead. The checks cover search, paging past the
 * first ten rows, refresh, leaving the screen while a request is pending, and the location checks
 * on the remark submit.
 */
package com.raltevan;

import static com.raltevan.PunchTest.confirm;
import static com.raltevan.PunchTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raltevan.making.Fragment_About_US;
import com.raltevan.making.Fragment_Edit_Farmer;
import com.raltevan.utils.GetLocationUsingGoogleApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Farmer list and farmer remarks. */
public class FarmerTest extends AppTestCase {
    private RecyclerView list(int id) {
        return current().findViewById(id);
    }

    private View row(int listId, int position, int viewId) {
        // Rows that are off screen have no view holder, so the test waits until this position is
        // bound before reading from it.
        waitFor(() -> list(listId).findViewHolderForAdapterPosition(position) != null);
        return list(listId).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void waitForRows(int n) {
        // Polls the adapter's item count rather than the laid-out children, so rows off screen are
        // counted too.
        waitFor(() -> list(R.id.recycleFarmer).getAdapter().getItemCount() == n);
    }

    /** Logs in as ravi with today's IN punch on the server, and opens drawer FARMER. */
    private void openFarmersPunchedIn() {
        JsonObject punch = new JsonObject();
        punch.addProperty("user_id", "1");
        punch.addProperty("in_out_status", "1");
        punch.addProperty("fld_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        server.state.getAsJsonArray("punches").add(punch);
        login("ravi", "ravi@123");
        clickDrawer(R.id.tr_farmer);
        waitForRows(10);
    }

    @Test
    public void listOffersInPunchThenSearchesPagesAndRefreshes() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.tr_farmer);
        // With no IN punch, opening the farmer list asks for one. Confirming and giving a fix
        // records the punch, and the activity then finishes.
        confirm("Currently you don't have done IN Punch, Do it Now?");
        fix(app, 18.5204, 73.8567);
        waitFor(() -> controller.get().isFinishing());
        assertEquals("1", server.state.getAsJsonArray("punches").get(0).getAsJsonObject().get("in_out_status").getAsString());

        clickDrawer(R.id.tr_farmer);
        waitForRows(10);
        assertEquals("Ashok Pawar", ((TextView) row(R.id.recycleFarmer, 0, R.id.tv_name)).getText().toString());
        EditText search = current().findViewById(R.id.atv_dealer_name);
        // After 2.5 s, "Paw" has still left the full first page of ten, while "Pawar" narrows the
        // list to two.
        search.setText("Paw");
        idle(2500);
        assertEquals(10, list(R.id.recycleFarmer).getAdapter().getItemCount());
        search.setText("Pawar");
        waitForRows(2);
        // Clearing the search brings back the first page, and scrolling far down loads the
        // remaining four rows.
        search.setText("");
        waitForRows(10);
        list(R.id.recycleFarmer).scrollBy(0, 10000);
        waitForRows(14);
        current().findViewById(R.id.imgRefresh).performClick();
        waitForRows(10);

        // a corrected search runs after one with no match, and scrolling pages that search alone
        JsonObject other = server.find("farmers", "farmer_id", "14").deepCopy();
        other.addProperty("farmer_id", "15");
        other.addProperty("fld_farmer_mobile", "9765000015");
        server.list("farmers").add(other);
        search.setText("Qwxyz");
        waitForRows(0);
        search.setText("98900");
        waitForRows(10);
        list(R.id.recycleFarmer).scrollBy(0, 10000);
        waitForRows(14);
        // The extra idle lets any further page arrive before the count of 14 is checked again.
        idle(500);
        assertEquals(14, list(R.id.recycleFarmer).getAdapter().getItemCount());

        // moving on at the bottom of the last, short page asks for no page past it
        ShadowToast.reset();
        // Scrolling to the bottom and nudging back up fires the scroll handling again, and no
        // toast appearing is the check after the short last page.
        list(R.id.recycleFarmer).scrollBy(0, 10000);
        list(R.id.recycleFarmer).scrollBy(0, -5);
        idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // a first page the server fails on takes the shown rows away too
        server.list("farmers").add(new JsonObject());
        current().findViewById(R.id.imgRefresh).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        idle(300);
        assertEquals(0, list(R.id.recycleFarmer).getChildCount());
    }

    @Test
    public void leavingTheListBeforeItsPageOrSearchIsQuiet() {
        openFarmersPunchedIn();
        // Holding server.state's monitor delays the next page's reply until the drawer has
        // switched to About Us.
        synchronized (server.state) { // the next page's reply waits until the list was left
            list(R.id.recycleFarmer).scrollBy(0, 10000);
            clickDrawer(R.id.tr_about_us);
        }
        idle(500);
        clickDrawer(R.id.tr_farmer);
        waitForRows(10);
        ((EditText) current().findViewById(R.id.atv_dealer_name)).setText("Pawar");
        idle(300);
        clickDrawer(R.id.tr_about_us);
        idle(2500);
        assertTrue(current().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_About_US);
    }

    @Test
    public void remarksListedThenOneSubmittedWithTheFix() {
        // A fix given before login lets the remark screen open, whereas the zero-coordinates test
        // shows it refused when there is no fix.
        fix(app, 18.5204, 73.8567);
        openFarmersPunchedIn();
        row(R.id.recycleFarmer, 0, R.id.ll_add_remark).performClick();
        waitFor(() -> list(R.id.rv_remark) != null && list(R.id.rv_remark).getAdapter() != null);
        assertEquals("FARMER REMARK", ((TextView) current().findViewById(R.id.tv_logo)).getText().toString());
        assertEquals(2, list(R.id.rv_remark).getAdapter().getItemCount());
        assertEquals("Bought Neem Guard, follow up in July.", ((TextView) row(R.id.rv_remark, 0, R.id.tv_remark)).getText().toString());

        current().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Remark..!", ShadowToast.getTextOfLatestToast());
        ((EditText) current().findViewById(R.id.et_remark)).setText("Wants drip irrigation");
        current().findViewById(R.id.btn_submit).performClick();
        // The submit waits for MIN_LOCATION_CHECK_COUNT new fixes, and the stored latitude of
        // "18.521" comes from these readings, not from the earlier one.
        for (int i = 0; i < GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT; i++) fix(app, 18.5210, 73.8567);
        waitFor(() -> "Record Submitted Successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray remarks = server.state.getAsJsonArray("farmerRemarks");
        JsonObject added = remarks.get(remarks.size() - 1).getAsJsonObject();
        assertEquals("1", added.get("farmer_id").getAsString());
        assertEquals("Wants drip irrigation", added.get("fld_remark").getAsString());
        assertEquals("18.521", added.get("latitude").getAsString());
        idle(300);
        // After a successful submit the content frame returns to the farmer list.
        assertTrue(current().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Edit_Farmer);
    }

    @Test
    public void zeroCoordinatesAreRefused() {
        openFarmersPunchedIn();
        row(R.id.recycleFarmer, 0, R.id.ll_add_remark).performClick();
        // Without any fix the remark screen does not open: the GPS toast appears and there is no
        // remark field.
        assertEquals("Please check your GPS connection and try again..!", ShadowToast.getTextOfLatestToast());
        assertNull(current().findViewById(R.id.et_remark));

        fix(app, 18.5204, 73.8567);
        // Refresh reloads the first page of ten before the remark screen is tried again, now with
        // a location.
        current().findViewById(R.id.imgRefresh).performClick();
        waitForRows(10);
        row(R.id.recycleFarmer, 0, R.id.ll_add_remark).performClick();
        waitFor(() -> current().findViewById(R.id.et_remark) != null);
        ((EditText) current().findViewById(R.id.et_remark)).setText("Wants drip irrigation");
        current().findViewById(R.id.btn_submit).performClick();
        // Fixes at 0,0 make the submit show the location-failure dialog, and the server keeps its
        // two remarks.
        for (int i = 0; i < GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT; i++) fix(app, 0, 0);
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        idle(300);
        assertEquals(2, server.state.getAsJsonArray("farmerRemarks").size());
    }
}
