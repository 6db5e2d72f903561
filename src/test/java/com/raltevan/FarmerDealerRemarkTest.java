/*
 * Tests farmer registration, farmer editing, dealer remarks and remark screens that are recreated
 * while they load, with the test user logged in and counted as punched in through an IN punch
 * placed in the server state. Private helpers drive and read views of the current activity: form
 * fields, spinners, list rows and the fragment in content_frame. Any submit that needs a location
 * only finishes after fix() feeds three simulated GPS readings to the shadowed LocationManager.
 * Results are checked against the stub server's state arrays, where farmers are found by
 * farmer_id.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raltevan.making.Fragment_Add_Remark_Dealer;
import com.raltevan.making.Fragment_Add_Remark_Farmer;
import com.raltevan.making.Fragment_Edit_Farmer;
import com.raltevan.making.Fragment_Farmer_Registration;
import com.raltevan.making.Fragment_Pin_Location;
import com.raltevan.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Farmer add / edit and dealer remarks, logged in as ravi and punched IN. */
public class FarmerDealerRemarkTest extends AppTestCase {

    @Test
    public void addsFarmerAfterTheFormChecksAndListsItFromTheFirstPage() {
        // Scrolling toward the end of the first page of ten loads the next page, which brings the
        // list to 14 rows before the add screen opens.
        openFarmers();
        ((RecyclerView) current().findViewById(R.id.recycleFarmer)).scrollToPosition(9);
        waitFor(() -> count(R.id.recycleFarmer) == 14);
        current().findViewById(R.id.btnAddFarmer).performClick();
        // More than one item in the state spinner is taken as the sign that its options have
        // loaded.
        waitFor(() -> screen() instanceof Fragment_Farmer_Registration && count(R.id.spinner_state_name) > 1);
        // An empty form is refused first on the farmer name.
        submit("Please Enter Farmer Name");
        text(R.id.et_farmer_name, "Vijay Shelke");
        text(R.id.et_mobile_no, "98901");
        // A five-digit number fails the mobile check.
        submit("Please Enter Valid Mobile No.");
        text(R.id.et_mobile_no, "9890000001");
        text(R.id.et_address, "Near school, Paud");
        select(R.id.spinner_state_name, 1);
        // Each lower spinner reloads once its parent is chosen: state 1 gives three districts, and
        // district 1 gives four talukas.
        waitFor(() -> count(R.id.spinner_dist_name) == 3);
        select(R.id.spinner_dist_name, 1);
        waitFor(() -> count(R.id.spinner_taluka_name) == 4);
        select(R.id.spinner_taluka_name, 2);
        text(R.id.et_remark, "Grapes, 3 acres");
        // submit(null) skips the toast check because the save waits for location; the fixes that
        // follow let it reach the server, which refuses a mobile number some farmer already has.
        submit(null);
        fix();
        waitFor(() -> "Farmer with this mobile no. already exists.....!".equals(ShadowToast.getTextOfLatestToast()));

        // Changing only the mobile to an unused number lets the same filled form pass.
        text(R.id.et_mobile_no, "9890000099");
        submit(null);
        fix();
        waitFor(() -> screen() instanceof Fragment_Edit_Farmer);
        JsonObject f = farmer("15");
        // The chosen spinner positions 1, 1 and 2 show up as the stored state, district and taluka
        // values 1, 1 and 2.
        assertEquals("Vijay Shelke 9890000099 Near school, Paud 1 1 2 Grapes, 3 acres", String.join(" ",
                str(f, "fld_farmer_name"), str(f, "fld_farmer_mobile"), str(f, "fld_farmer_address"), str(f, "fld_farmer_state"),
                str(f, "fld_farmer_district"), str(f, "fld_farmer_taluka"), str(f, "fld_remark")));
        // The tolerance of 0.001 covers all three fixes, which differ only in the fifth decimal.
        assertEquals(18.5204, Double.parseDouble(str(f, "fld_latitude")), 0.001);

        // After saving, the list is back at its first page of ten, and typing part of the new
        // surname narrows it to the single new farmer.
        waitFor(() -> count(R.id.recycleFarmer) == 10);
        text(R.id.atv_dealer_name, "Shelke");
        waitFor(() -> count(R.id.recycleFarmer) == 1 && rowText(R.id.recycleFarmer, 0, R.id.tv_name).equals("Vijay Shelke"));
    }

    @Test
    public void editOpensTheFilledFormAndSendsTheChange() {
        openFarmers();
        RecyclerView rv = current().findViewById(R.id.recycleFarmer);
        // The row at position 8 has no view holder until it is scrolled into place, so the test
        // waits for it before clicking its edit control.
        rv.scrollToPosition(8);
        waitFor(() -> rv.findViewHolderForAdapterPosition(8) != null);
        rv.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.ll_edit).performClick();
        // The taluka spinner showing the farmer's taluka means the state, district and taluka
        // loads for the edited farmer have finished.
        waitFor(() -> screen() instanceof Fragment_Farmer_Registration && "Wai".equals(selected(R.id.spinner_taluka_name)));
        // A further second of idling lets any remaining loads settle before the fields are read.
        idle(1000);
        assertEquals("Kashinath Mane 9890000009 At post Wai Grows sugarcane and onion. Maharashtra Satara",
                String.join(" ", value(R.id.et_farmer_name), value(R.id.et_mobile_no), value(R.id.et_address),
                        value(R.id.et_remark), selected(R.id.spinner_state_name), selected(R.id.spinner_dist_name)));

        text(R.id.et_address, "Near temple, Wai");
        // Taluka position 1 is stored as 4, so the saved value is not the spinner position.
        select(R.id.spinner_taluka_name, 1);
        submit(null);
        fix();
        waitFor(() -> screen() instanceof Fragment_Edit_Farmer);
        // farmer("9") looks the record up again in server state, so the check sees the values the
        // edit stored.
        assertEquals("Near temple, Wai 4", str(farmer("9"), "fld_farmer_address") + " " + str(farmer("9"), "fld_farmer_taluka"));
    }

    @Test
    public void dealerRemarksListedEmptyOneRefusedNewOneStored() {
        login();
        fix();
        clickDrawer(R.id.tr_dealer_enquiry);
        waitFor(() -> screen() instanceof Fragment_Pin_Location && count(R.id.rv_pin_location) > 0);
        RecyclerView rv = current().findViewById(R.id.rv_pin_location);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_add_remark).performClick();
        // The remark list has two rows for the first dealer before anything is added.
        waitFor(() -> screen() instanceof Fragment_Add_Remark_Dealer && count(R.id.rv_remark) == 2);
        assertEquals("Wants a Neem Guard display.", rowText(R.id.rv_remark, 0, R.id.tv_remark));
        // The date and time share one view, split over two lines.
        assertEquals("25-06-2025\n10:30:00", rowText(R.id.rv_remark, 0, R.id.tv_date));

        submit("Please Enter Remark..!");
        text(R.id.et_remark, "Ordered 20 bags");
        // As with the farmer form, this submit only completes after fix() supplies the readings.
        submit(null);
        fix();
        waitFor(() -> screen() instanceof Fragment_Pin_Location);
        JsonArray remarks = server.state.getAsJsonArray("dealerRemarks");
        // The new remark is read from the end of the array, and the count of three shows that
        // exactly one was added.
        JsonObject r = remarks.get(remarks.size() - 1).getAsJsonObject();
        assertEquals(3, remarks.size());
        assertEquals("1 Ordered 20 bags", str(r, "outlet_id") + " " + str(r, "fld_remark"));
        // Every simulated fix has longitude 73.8567, so the stored value must match it closely.
        assertEquals(73.8567, Double.parseDouble(str(r, "longitude")), 0.001);
    }

    @Test
    public void remarkScreensTurnedWhileTheirListLoadsLoadItAgain() {
        login();
        fix();
        clickDrawer(R.id.tr_farmer);
        waitFor(() -> screen() instanceof Fragment_Edit_Farmer && count(R.id.recycleFarmer) == 10);
        RecyclerView farmers = current().findViewById(R.id.recycleFarmer);
        farmers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_add_remark).performClick();
        // Turning right after the click sends the first reply to the destroyed screen. The awaited
        // "No record found..!" toast can only come from the recreated screen loading again,
        // because turnAtOnce clears toasts first.
        turnAtOnce();
        waitFor(() -> screen() instanceof Fragment_Add_Remark_Farmer && "No record found..!".equals(ShadowToast.getTextOfLatestToast()));

        // Replacing dealerRemarks with an empty array makes the dealer screen's reload end on the
        // same no-record toast.
        server.state.add("dealerRemarks", new JsonArray());
        clickDrawer(R.id.tr_dealer_enquiry);
        waitFor(() -> screen() instanceof Fragment_Pin_Location && count(R.id.rv_pin_location) > 0);
        RecyclerView dealers = current().findViewById(R.id.rv_pin_location);
        dealers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_add_remark).performClick();
        turnAtOnce();
        waitFor(() -> screen() instanceof Fragment_Add_Remark_Dealer && "No record found..!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device turns right after the screen opened, so its first reply comes to the screen the turn destroyed. */
    private void turnAtOnce() {
        // Clearing toasts here means only a toast raised after the turn can satisfy the caller's
        // wait.
        ShadowToast.reset();
        // Running pending fragment transactions makes sure the remark screen is attached before
        // the activity is recreated.
        current().getSupportFragmentManager().executePendingTransactions();
        controller.recreate();
    }

    /** Logs in as ravi with an IN punch of today on the server, so the login marks him punched in. */
    private void login() {
        // The punch is dated today in yyyy-MM-dd and added before login, so that login finds it.
        server.list("punches").add(StubServer.obj("user_id", "1", "in_out_status", "1",
                "fld_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "fld_time", "09:00:00"));
        login("ravi", "ravi@123");
        // Confirms that the login turned the server punch into the isAttend preference.
        assertTrue(app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).getBoolean("isAttend", false));
    }

    private void openFarmers() {
        login();
        clickDrawer(R.id.tr_farmer);
        waitFor(() -> screen() instanceof Fragment_Edit_Farmer && count(R.id.recycleFarmer) == 10);
    }

    /** Three GPS fixes near the test point, enough for minLocationCheckCount. */
    private void fix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            // Each fix moves latitude by 0.00001, giving three distinct readings with 5 m accuracy
            // and a current timestamp.
            l.setLatitude(18.5204 + i * 0.00001);
            l.setLongitude(73.8567);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
            // Idling between fixes lets each reading be delivered on its own.
            idle(100);
        }
    }

    private void submit(String toast) {
        // Toasts are cleared first so a stale one cannot pass the check, and a null expectation
        // skips the check for submits whose outcome comes later.
        ShadowToast.reset();
        current().findViewById(R.id.btn_submit).performClick();
        idle(100);
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private Fragment screen() {
        return current().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void text(int id, String s) {
        ((EditText) current().findViewById(id)).setText(s);
    }

    private String value(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    private void select(int id, int position) {
        ((Spinner) current().findViewById(id)).setSelection(position);
        idle(300);
    }

    private String selected(int id) {
        Object item = ((Spinner) current().findViewById(id)).getSelectedItem();
        // String.valueOf gives the text "null" for an empty selection rather than throwing.
        return String.valueOf(item);
    }

    private int count(int id) {
        Object v = current().findViewById(id);
        // A spinner reports its item count, while a missing view or a RecyclerView without an
        // adapter counts as 0, so waits can poll before the list exists.
        if (v instanceof Spinner) return ((Spinner) v).getCount();
        return v == null || ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
    }

    private String rowText(int listId, int position, int id) {
        RecyclerView rv = current().findViewById(listId);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // An unbound row yields an empty string, so waits that compare row text keep polling
        // instead of failing.
        return h == null ? "" : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private JsonObject farmer(String id) {
        for (var e : server.state.getAsJsonArray("farmers"))
            if (str(e.getAsJsonObject(), "farmer_id").equals(id)) return e.getAsJsonObject();
        // A farmer_id that is not in server state fails the test with that id in the message.
        throw new AssertionError("no farmer " + id);
    }

    private static String str(JsonObject o, String key) {
        // JsonObject.get returns null for an absent key, so a missing field throws
        // NullPointerException here.
        return o.get(key).getAsString();
    }
}
