/*
 * Tests of the leave form and the leave list for a logged-in employee. submit fills the four
 * inputs, taps submit and returns the resulting toast, so each check's message can be compared
 * directly. day builds dates in the form's text format. The stub starts with three stored leaves.
 * Refused forms must leave that count unchanged, and a successful application appends a fourth
 * entry.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.raltevan.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveTest extends AppTestCase {
    @Test
    public void theFormChecksInOrder() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.trLeave);
        // The checks run in a fixed order: missing from-date, from-date after to-date, no leave
        // type, then empty reason. Each call breaks only the field under test.
        assertEquals("Please Enter From Date.!", submit("", day(1), 1, "x"));
        assertEquals("From Date must be Less than To Date.!", submit(day(2), day(1), 1, "x"));
        // Spinner position 0 counts as no selection, so a reason alone does not get past the type
        // check.
        assertEquals("Please Select Leave Type..!", submit(day(1), day(1), 0, "x"));
        assertEquals("Please Enter Leave Reason..!", submit(day(1), day(1), 1, ""));
        // Still three leaves, so no refused form reached the server.
        assertEquals(3, server.state.getAsJsonArray("leaves").size());
    }

    @Test
    public void anAppliedLeaveIsStoredAndListedAsPending() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.trLeave);
        assertEquals("Leave applied successfully..!", submit(day(1), day(2), 1, "Wedding"));
        // Index 3 is the entry appended after the three leaves the stub starts with.
        JsonObject stored = server.state.getAsJsonArray("leaves").get(3).getAsJsonObject();
        // Spinner position 1 is stored as "Full Day". Both dates are stored exactly as typed.
        assertEquals(day(1) + day(2) + "Full Day", stored.get("fld_from_date").getAsString()
                + stored.get("fld_to_date").getAsString() + stored.get("fld_leave_type").getAsString());
        // After a successful application the form closes, leaving content_frame empty.
        assertNull(current().getSupportFragmentManager().findFragmentById(R.id.content_frame));

        clickDrawer(R.id.trLeaveList);
        RecyclerView list = current().findViewById(R.id.recyclerView);
        // The user's list shows three rows: the new leave first as Pending, then the older
        // rejected and approved ones.
        waitFor(() -> list.getChildCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvReason)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvStatus)).getText());
        }
        assertEquals(List.of("Wedding Pending", "Fever Rejected", "Family function Approved"), rows);
    }

    @Test
    public void aListRequestFailingAfterARotationIsLeftToTheNewScreen() {
        login("ravi", "ravi@123");
        // The route answers after a delay with a plain string instead of JSON. That failure must
        // surface as the generic error toast on the recreated screen.
        server.add(StubServer.M + "getLeaveDetails", r -> {
            Thread.sleep(1000);
            return "Service Unavailable";
        });
        clickDrawer(R.id.trLeaveList);
        controller.recreate();
        waitFor(() -> app.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private String submit(String from, String to, int type, String reason) {
        // Resetting first means a toast from an earlier call cannot be taken as this submit's
        // answer.
        ShadowToast.reset();
        ((EditText) current().findViewById(R.id.etFromDate)).setText(from);
        ((EditText) current().findViewById(R.id.etToDate)).setText(to);
        ((Spinner) current().findViewById(R.id.spLeaveType)).setSelection(type);
        ((EditText) current().findViewById(R.id.etReason)).setText(reason);
        // The idle lets the spinner selection and text changes settle before the tap.
        idle(200);
        current().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Today plus n days, as the form writes dates. */
    private static String day(int n) {
        // Calendar.add rolls over month and year. For example, day(1) on 31 December gives 01
        // January of the next year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }
}
