/*
 * Drives the dealer screens through Act_Home against StubServer as user ravi: the nearby-dealer
 * list (Fragment_Pin_Location) with its punch, pin, search and paging, the pin report, and the
 * registration and edit form (Fragment_Dealer_Registration). Fixes come from the shadow
 * LocationManager; three at one point complete a location count, while a 0,0 fix is expected to
 * end in the 'Unable to get Current Location' dialog. Server side effects are read back from the
 * server's JSON lists, where stored coordinates carry eight decimals.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raltevan.making.Fragment_About_US;
import com.raltevan.making.Fragment_Add_Remark_Dealer;
import com.raltevan.making.Fragment_Dealer_Registration;
import com.raltevan.making.Fragment_Pin_Location;
import com.raltevan.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dealers near me, registration, edit, pin and pin report; ravi near 18.5204,73.8567. */
public class DealerTest extends AppTestCase {
    static final double LAT = 18.5204, LNG = 73.8567;
    /**
     * The exact prompt shown when btnPinLocation is pressed before today's IN punch.
     */
    static final String IN = "Currently you don't have done IN Punch, Do it Now?";

    @Test
    public void listsNearDealersByRadiusAndPunchesInHere() {
        // Not punched in, so btnPinLocation must prompt for the IN punch first.
        openDealers(false);
        assertEquals("Shree Krishi Kendra / Anil More", text(row(0), R.id.tv_name) + " / " + text(row(0), R.id.tv_owner));
        // 8 m of 100 and 377 m of 500 show the pin; 74 m of 50 does not
        assertEquals("true false true", pin(0) + " " + pin(1) + " " + pin(2));

        click(R.id.btnPinLocation);
        yes(IN);
        // A 0,0 location is refused: the no-location dialog shows and no punch is sent.
        fixes(0, 0);
        waitNoFix();
        click(R.id.btnPinLocation);
        yes(IN);
        fixes(LAT, LNG);
        waitFor(() -> "You are punched in successfully...!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).getBoolean("isAttend", false));
        // The punch button label turns to OUT PUNCH once the IN punch is stored.
        assertEquals("OUT PUNCH", value(R.id.tv_in_out));
        JsonObject p = last("punches");
        // Exactly one punch reached the server, with status 1 and the fix's latitude as text.
        assertEquals("1 1 18.5204", server.list("punches").size() + " " + str(p, "in_out_status") + " " + str(p, "latitude"));
        fix(18.62, 73.95); // the device moved next to Annapurna Seeds after the punch
        // Refresh sorts by the new fix, so the dealer nearest to it heads the list.
        click(R.id.imgRefresh);
        waitFor(() -> "Annapurna Seeds".equals(text(row(0), R.id.tv_name)));
        // the same screen pins a dealer after its punch
        rv().scrollToPosition(9);
        // Scrolling to the tenth row fetches the next page: 10 + 4 = 14 dealers.
        waitFor(() -> count() == 14);
        assertEquals("Sai Samarth Krushi", text(row(13), R.id.tv_name));
        row(13).findViewById(R.id.llSetLocation).performClick();
        fixes(18.5431, 73.8815);
        waitFor(() -> "Dealer location updated successfully..!".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the pinned fix on dealer 14, the fourteenth row, to eight decimals.
        assertEquals("18.54310000 73.88150000", str(dealer("14"), "fld_latitude") + " " + str(dealer("14"), "fld_longitude"));
        fix(LAT, LNG);
        click(R.id.imgRefresh);
        waitFor(() -> "Shree Krishi Kendra".equals(text(row(0), R.id.tv_name)));

        // Row 1 lies outside its radius (no pin), and its remark button leaves the list in place.
        row(1).findViewById(R.id.ll_add_remark).performClick();
        idle(200);
        assertTrue(screen() instanceof Fragment_Pin_Location);
        row(0).findViewById(R.id.ll_add_remark).performClick();
        waitFor(() -> screen() instanceof Fragment_Add_Remark_Dealer);
        Bundle a = screen().getArguments();
        // The remark form gets outlet id 1 and the current fix as its arguments.
        assertEquals("1 18.5204 73.8567", a.getString("outlet_id") + " " + a.getDouble("latitude") + " " + a.getDouble("longitude"));
    }

    @Test
    public void firstPageNeedsAFixThenSearchesPagesAndRefreshes() {
        login("ravi", "ravi@123");
        // No fix was simulated after login, so the list cannot load and shows the no-location
        // dialog.
        clickDrawer(R.id.tr_dealer_enquiry);
        waitNoFix();
        assertEquals(0, count());
        edit(R.id.atv_dealer_name, "Kiran"); // a search without a fix leaves no loading dialog up
        // 2.5 s of looper time lets any pending search run before the check.
        idle(2500);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        edit(R.id.atv_dealer_name, "");
        idle(2500);

        fix(LAT, LNG);
        click(R.id.imgRefresh);
        waitFor(() -> count() == 10);
        edit(R.id.atv_dealer_name, "Kir");
        // Three letters leave all ten rows; the five-letter search below narrows them.
        idle(2500);
        assertEquals(10, count());
        edit(R.id.atv_dealer_name, "Kiran");
        waitFor(() -> count() == 1 && "Annapurna Seeds".equals(text(row(0), R.id.tv_name)));
        edit(R.id.atv_dealer_name, "");
        waitFor(() -> count() == 10);
        rv().scrollToPosition(9);
        waitFor(() -> count() == 14);

        // a corrected search runs after one with no match, and scrolling pages that search alone
        edit(R.id.atv_dealer_name, "Qwxyz");
        waitFor(() -> count() == 0);
        // Eleven copies of dealer 1, ids 20 to 30, named Mitra Traders 0 to 10, keep dealer 1's
        // place, so all of them match Mitra near the fix.
        for (int i = 0; i < 11; i++) {
            JsonObject d = dealer("1").deepCopy();
            d.addProperty("fld_outlet_id", String.valueOf(20 + i));
            d.addProperty("fld_outlet_name", "Mitra Traders " + i);
            server.list("dealers").add(d);
        }
        edit(R.id.atv_dealer_name, "Mitra");
        waitFor(() -> count() == 10);
        rv().scrollToPosition(9);
        waitFor(() -> count() == 11);
        // Half a second more must not append another page, nor rows from the unfiltered list.
        idle(500);
        assertEquals(11, count());

        // a first page the server fails on takes the shown rows away too
        edit(R.id.atv_dealer_name, "");
        waitFor(() -> count() == 10);
        // An empty object in the server's dealers list sets up the failing first page this part
        // checks.
        server.list("dealers").add(new JsonObject());
        // Cleared so the wait below sees only a toast from this refresh.
        ShadowToast.reset();
        click(R.id.imgRefresh);
        waitFor(() -> "No Record Found".equals(ShadowToast.getTextOfLatestToast()));
        idle(300);
        // Laid-out rows, not the adapter count, show that the old rows have left the screen.
        assertEquals(0, rv().getChildCount());
    }

    @Test
    public void leavingTheListBeforeItsFirstPageIsQuiet() {
        login("ravi", "ravi@123");
        // A fix is present, so opening the list does request its first page.
        fix(LAT, LNG);
        synchronized (server.state) { // the first page's reply waits until the list was left
            clickDrawer(R.id.tr_dealer_enquiry);
            clickDrawer(R.id.tr_about_us);
        }
        // With the lock released, the delayed reply arrives after the list is gone, and About Us
        // must still be on screen.
        idle(500);
        assertTrue(screen() instanceof Fragment_About_US);
    }

    @Test
    public void punchIsKeptWhenTheScreenIsRebuiltBeforeItsReply() {
        openDealers(false);
        click(R.id.btnPinLocation);
        yes(IN);
        synchronized (server.state) { // the punch's reply waits until the screen was rebuilt
            fixes(LAT, LNG);
            idle(200);
            // recreate destroys and rebuilds the activity while the punch's reply is held back.
            controller.recreate();
        }
        waitFor(() -> server.list("punches").size() == 1);
        idle(500);
        // The rebuilt screen still records the IN punch in preferences once the reply arrives.
        assertTrue(app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).getBoolean("isAttend", false));
    }

    @Test
    public void setsLocationOfUnpinnedDealerButNotFromAZeroFix() {
        // Already punched in, so row actions work without the IN prompt.
        openDealers(true);
        rv().scrollToPosition(9);
        waitFor(() -> count() == 14);
        // Dealer 14 has no stored location, so its set-location control is visible.
        assertEquals(View.VISIBLE, row(13).findViewById(R.id.llSetLocation).getVisibility());
        row(13).findViewById(R.id.llSetLocation).performClick();
        fixes(0, 0);
        waitNoFix();
        // The refused zero fix leaves dealer 14's latitude at 0, stored as 0.00000000.
        assertEquals("0.00000000", str(dealer("14"), "fld_latitude"));

        assertEquals("Vitthal Agro", text(row(12), R.id.tv_name));
        row(12).findViewById(R.id.llSetLocation).performClick();
        fixes(18.5210, 73.8575);
        waitFor(() -> "Dealer location updated successfully..!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("18.52100000 73.85750000", str(dealer("13"), "fld_latitude") + " " + str(dealer("13"), "fld_longitude"));
        // After the update the list is fetched again, with Vitthal Agro first and its set-location
        // control now hidden.
        waitFor(() -> count() >= 10 && "Vitthal Agro".equals(text(row(0), R.id.tv_name)));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.llSetLocation).getVisibility());
    }

    @Test
    public void troubleshootSendsReport() {
        openDealers(false);
        row(0).findViewById(R.id.llTroubleshoot).performClick();
        yes("Pin location not visible? press yes to send report.");
        waitFor(() -> "Report sent successfully..!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject r = last("pinReports");
        // The report sends the current latitude as given, 18.5204, and the dealer's stored
        // latitude with eight decimals, 18.52045000.
        assertEquals("1 1 18.5204 18.52045000", String.join(" ", str(r, "empId"), str(r, "dealerId"),
                str(r, "currentLat"), str(r, "dealerLat")));
    }

    @Test
    public void registersDealerOnceThenRefusesTheDuplicate() {
        // When punched in, btnPinLocation opens registration instead of the IN prompt.
        openDealers(true);
        openRegistration();
        fillForm("Ganga Krushi Kendra", "9822111111");
        // No toast is expected yet; the insert waits for the three fixes that follow.
        submit(null);
        fixes(LAT, LNG);
        waitFor(() -> screen() instanceof Fragment_Pin_Location);
        assertEquals("Record Inserted Successfully.!", ShadowToast.getTextOfLatestToast());
        JsonObject d = dealer("15");
        // The new dealer gets id 15 after the 14 already listed; the chosen spinner rows arrive as
        // state 1, district 1 and taluka 2, along with the fix's latitude.
        assertEquals("Ganga Krushi Kendra 9822111111 1 1 2 New shop 18.52040000", String.join(" ", str(d, "fld_outlet_name"),
                str(d, "fld_outletper_mobile"), str(d, "fld_outlet_state"), str(d, "fld_outlet_district"),
                str(d, "fld_outlet_taluka"), str(d, "fld_remark"), str(d, "fld_latitude")));

        waitFor(() -> count() == 10);
        openRegistration();
        // The same name in lower case with another mobile number is still a duplicate.
        fillForm("ganga krushi kendra", "9822222222");
        submit(null);
        fixes(LAT, LNG);
        waitFor(() -> "Dealer already exits.....!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof Fragment_Dealer_Registration);
        // Refused: the form stays open and the server keeps 15 dealers.
        assertEquals(15, server.list("dealers").size());
    }

    @Test
    public void registrationChecksRunInOrderAndNeedAFix() {
        openDealers(true);
        openRegistration();
        // Each submit toasts the first failing check in form order, so each field is filled only
        // after its message has been seen.
        submit("Please Enter Dealer Name");
        edit(R.id.et_outlet_name, "Ganga Krushi Kendra");
        submit("Please Enter Proprietor Name");
        edit(R.id.et_contact_person, "Mohan Joshi");
        // Nine digits are rejected; ten pass.
        edit(R.id.et_mobile_no, "982211111");
        submit("Please Enter Valid Mobile No.");
        edit(R.id.et_mobile_no, "9822111111");
        edit(R.id.et_email, "mohan@mail");
        submit("Please Enter Valid Email Id.!");
        edit(R.id.et_email, "mohan@mail.com");
        submit("Please Enter Address");
        edit(R.id.et_address, "Near bus stand");
        submit("Please Select State");
        select(R.id.spinner_state_name, 1);
        // Districts load only once a state is chosen; three entries mean the load is done.
        waitFor(() -> count(R.id.spinner_dist_name) == 3);
        submit("Please Select District");
        select(R.id.spinner_dist_name, 1);
        submit("Please Select Taluka");
        select(R.id.spinner_taluka_name, 2);
        submit("Please Enter Remark");
        edit(R.id.et_remark, "New shop");

        // All checks pass, but a single 0,0 fix is refused, so no dealer is added.
        fix(0, 0);
        submit(null);
        waitNoFix();
        assertEquals(14, server.list("dealers").size());
    }

    @Test
    public void editOpensFilledFormAndStoresTheChangeThenListsTheFirstPage() {
        openDealers(true);
        rv().scrollToPosition(9);
        waitFor(() -> count() == 14);
        // Row 10 is dealer 11; the form is ready once the chained spinners reach its taluka,
        // Karad.
        row(10).findViewById(R.id.ll_edit).performClick();
        waitFor(() -> screen() instanceof Fragment_Dealer_Registration && "Karad".equals(selected(R.id.spinner_taluka_name)));
        assertEquals("Baliraja Krishi Seva 9822000011 Maharashtra Satara", String.join(" ", value(R.id.et_outlet_name),
                value(R.id.et_mobile_no), selected(R.id.spinner_state_name), selected(R.id.spinner_dist_name)));

        edit(R.id.et_address, "Paud road");
        edit(R.id.et_remark, "Moved");
        submit(null);
        fixes(LAT, LNG);
        waitFor(() -> screen() instanceof Fragment_Pin_Location);
        assertEquals("Record Updated Successfully.!", ShadowToast.getTextOfLatestToast());
        JsonObject d = dealer("11");
        // Taluka keeps id 4, and the latitude stays the dealer's 18.60000000 rather than the
        // fix's.
        assertEquals("Paud road 4 Moved 18.60000000", String.join(" ", str(d, "fld_outlet_address"),
                str(d, "fld_outlet_taluka"), str(d, "fld_remark"), str(d, "fld_latitude")));
        // After saving, the list reloads from its first page.
        waitFor(() -> count() == 10 && "Shree Krishi Kendra".equals(text(row(0), R.id.tv_name)));
    }

    @Test
    public void registrationTurnedWhileItsStatesLoadLoadsThemAgain() {
        openDealers(true);
        click(R.id.btnPinLocation);
        // Running the transaction now makes the form exist when recreate rebuilds the activity
        // mid-load.
        current().getSupportFragmentManager().executePendingTransactions();
        controller.recreate();
        // The rebuilt form loads its three states again.
        waitFor(() -> screen() instanceof Fragment_Dealer_Registration && count(R.id.spinner_state_name) == 3);
    }

    /** Logs ravi in (punched IN today on the server when punchedIn), fixes at the test point, opens DEALER. */
    private void openDealers(boolean punchedIn) {
        // A punch for user 1 with status 1, dated today in yyyy-MM-dd, makes the app treat ravi as
        // punched in.
        if (punchedIn) server.list("punches").add(StubServer.obj("user_id", "1", "in_out_status", "1",
                "fld_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "fld_time", "09:00:00"));
        login("ravi", "ravi@123");
        fix(LAT, LNG);
        clickDrawer(R.id.tr_dealer_enquiry);
        // Ready once the list shows its first page of ten.
        waitFor(() -> screen() instanceof Fragment_Pin_Location && count() == 10);
    }

    private void openRegistration() {
        click(R.id.btnPinLocation);
        waitFor(() -> screen() instanceof Fragment_Dealer_Registration && count(R.id.spinner_state_name) == 3);
    }

    private void fillForm(String name, String mobile) {
        edit(R.id.et_outlet_name, name);
        edit(R.id.et_contact_person, "Mohan Joshi");
        edit(R.id.et_mobile_no, mobile);
        edit(R.id.et_address, "Near bus stand");
        select(R.id.spinner_state_name, 1);
        // District choices appear only after the state load.
        waitFor(() -> count(R.id.spinner_dist_name) == 3);
        select(R.id.spinner_dist_name, 1);
        select(R.id.spinner_taluka_name, 2);
        edit(R.id.et_remark, "New shop");
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The current time keeps each fix the newest.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Lets listeners on the main looper handle the fix.
        idle(100);
    }

    /** Three close fixes: enough for minLocationCheckCount. */
    private void fixes(double lat, double lng) {
        for (int i = 0; i < 3; i++) fix(lat, lng);
    }

    private void waitNoFix() {
        // Matches on the dialog's title, so an earlier dialog with another title keeps the wait
        // going.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Unable to get Current Location.!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    private void yes(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the prompt's text before pressing its positive button.
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private void submit(String toast) {
        // Reset so a missing toast reads as null rather than a stale one.
        ShadowToast.reset();
        click(R.id.btn_submit);
        idle(100);
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void click(int id) {
        current().findViewById(id).performClick();
    }

    private void edit(int id, String s) {
        ((EditText) current().findViewById(id)).setText(s);
    }

    private void select(int id, int position) {
        ((Spinner) current().findViewById(id)).setSelection(position);
        idle(300);
    }

    private String selected(int id) {
        return String.valueOf(((Spinner) current().findViewById(id)).getSelectedItem());
    }

    private String value(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Fragment screen() {
        return current().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView rv() {
        return current().findViewById(R.id.rv_pin_location);
    }

    private int count() {
        // 0 while the list view is not in the current layout.
        return rv() == null ? 0 : rv().getAdapter().getItemCount();
    }

    private int count(int spinnerId) {
        return ((Spinner) current().findViewById(spinnerId)).getCount();
    }

    private View row(int position) {
        // RecyclerView binds rows lazily, so the row is scrolled into view and waited for before
        // use.
        rv().scrollToPosition(position);
        waitFor(() -> rv().findViewHolderForAdapterPosition(position) != null);
        return rv().findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean pin(int position) {
        return row(position).findViewById(R.id.imgPinLocation).getVisibility() == View.VISIBLE;
    }

    private JsonObject last(String list) {
        JsonArray a = server.list(list);
        // The newest entry; an empty list throws.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private JsonObject dealer(String id) {
        return server.find("dealers", "fld_outlet_id", id);
    }

    private static String str(JsonObject o, String key) {
        // A JSON number or string gives its text, so the checks compare strings.
        return o.get(key).getAsString();
    }
}
