/*
 * Drives the app in Robolectric to check two screens against the stub server from AppTestCase: the
 * enquiry form, which needs no login, and the gallery grid. Each test launches the app and opens a
 * drawer entry. It then fills or reads views in the current activity and checks the toasts, along
 * with what the server state recorded or served.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnquiryGalleryTest extends AppTestCase {
    /**
     * Casts to EditText, so an id naming any other view type throws ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    @Test
    public void enquiryStoredWithoutLogin() {
        launch();
        clickDrawer(R.id.trEnquiry);
        type(R.id.etName, "Sunil Jadhav");
        type(R.id.etMobile, "9876543210");
        current().findViewById(R.id.btnSubmit).performClick();
        // With no message typed, the form stops at its own check and shows a toast.
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        // getAsJsonArray returns the array held in the server state, so later checks on this
        // reference see whatever the stub server appends after the second submit.
        JsonArray enquiries = server.state.getAsJsonArray("enquiries");
        // The 300 ms idle gives any stray request time to land, so the size check below proves
        // that nothing was stored.
        idle(300);
        assertEquals(0, enquiries.size());

        type(R.id.etMessage, "Need a dealer near Wai");
        current().findViewById(R.id.btnSubmit).performClick();
        // The message field disappearing shows that the form screen was left after the reply, and
        // that is when the thank-you toast is read.
        waitFor(() -> current().findViewById(R.id.etMessage) == null);
        assertEquals("Thank you, we will contact you soon..!", ShadowToast.getTextOfLatestToast());
        JsonObject e = enquiries.get(0).getAsJsonObject();
        assertEquals("Sunil Jadhav", e.get("fld_name").getAsString());
        assertEquals("9876543210", e.get("fld_mobile").getAsString());
        assertEquals("Need a dealer near Wai", e.get("fld_message").getAsString());
    }

    @Test
    public void galleryShowsServersEntries() {
        launch();
        clickDrawer(R.id.tr_gallery);
        RecyclerView rv = current().findViewById(R.id.rv_gallery);
        // Three laid-out children match the three titles checked below, in the order the server
        // serves them.
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        String[] titles = {"Krishi Mela 2025", "Field Demonstration", "Dealer Meet"};
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        // The third tile's progress view turning GONE is the sign, checked here, that the tile
        // finished loading.
        waitFor(() -> rv.getChildAt(2).findViewById(R.id.progressView).getVisibility() == View.GONE);
    }
}
