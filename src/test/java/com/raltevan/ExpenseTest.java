/*
 * Covers the expense form and the expense list after the test user logs in. The form test first
 * fakes a punch-in for today by writing isAttend and attend_date into the app's RalteVan shared
 * preferences, and checks that the drawer refuses the form. It then clears the flag and walks the
 * form's checks in order before a valid submit. The list test reads the rows the stub server
 * already holds and compares each row's text views with expected strings.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpenseTest extends AppTestCase {
    private void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    /**
     * Reads the toast straight after the click, so it suits only the checks that toast
     * synchronously, before any request is sent.
     */
    private String submitToast() {
        current().findViewById(R.id.btnSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expenseRefusedWhilePunchedInElseStored() {
        login("ravi", "ravi@123");
        // Uses the same dd-MM-yyyy pattern the form shows in etDate, so one string serves for the
        // preference, the date field and the stored fld_expense_date.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit()
                .putBoolean("isAttend", true).putString("attend_date", today).commit();
        clickDrawer(R.id.tr_expenses_master);
        assertEquals("You need to OUT punch before filling expense form..!", ShadowToast.getTextOfLatestToast());
        // No amount field in the current activity proves that the form never opened.
        assertNull(current().findViewById(R.id.etAmount));

        // attend_date is left as today, and clearing isAttend alone is enough for the drawer to
        // open the form.
        app.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit().putBoolean("isAttend", false).commit();
        clickDrawer(R.id.tr_expenses_master);
        Spinner sp = current().findViewById(R.id.spVehicleType);
        // The vehicle spinner fills asynchronously, so the test waits for four entries, because
        // position 2 must exist before it is selected.
        waitFor(() -> sp.getCount() == 4);
        assertEquals(today, ((EditText) current().findViewById(R.id.etDate)).getText().toString());
        type(R.id.etKm, "35");
        type(R.id.etRemark, "Dealer visits");
        assertEquals("Please Select Vehicle Type..!", submitToast());
        // Position 2 is the entry that is stored as "Four Wheeler" below.
        sp.setSelection(2);
        assertEquals("Please Enter Valid Amount..!", submitToast());
        JsonArray expenses = server.state.getAsJsonArray("expenses");
        // The server state starts with three expenses. Still three after two refused submits means
        // nothing was sent, and the valid submit lands at index 3.
        assertEquals(3, expenses.size());

        type(R.id.etAmount, "250.50");
        current().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> current().findViewById(R.id.etAmount) == null);
        assertEquals("Expense added successfully..!", ShadowToast.getTextOfLatestToast());
        JsonObject e = expenses.get(3).getAsJsonObject();
        assertEquals("1", e.get("user_id").getAsString());
        assertEquals(today, e.get("fld_expense_date").getAsString());
        assertEquals("Four Wheeler", e.get("fld_vehicle_type").getAsString());
        assertEquals("35", e.get("fld_km").getAsString());
        assertEquals("250.50", e.get("fld_amount").getAsString());
    }

    @Test
    public void listShowsServersExpensesWithStatus() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.tr_expenses_list);
        RecyclerView rv = current().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        String[][] want = {{"14-05-2025", "Bus", "Satara trip", "Rejected"},
                {"12-05-2025", "Two Wheeler", "Haveli dealer visits", "Approved"}};
        int[] ids = {R.id.tvDate, R.id.tvVehicleType, R.id.tvRemark, R.id.tvStatus};
        for (int row = 0; row < 2; row++) {
            View v = rv.getChildAt(row);
            for (int i = 0; i < ids.length; i++)
                assertEquals(want[row][i], ((TextView) v.findViewById(ids[i])).getText().toString());
        }
        // The first row's amount is shown with a "Rs. " prefix before the number.
        assertEquals("Rs. 260", ((TextView) rv.getChildAt(0).findViewById(R.id.tvAmount)).getText().toString());
    }
}
