/*
 * Tests of the information screens: the about-us and contact-us texts, the notification list for
 * logged-out and logged-in users, the empty-list toast, and a reply that reaches a recreated
 * activity. titles reads the notification titles from the current activity's list once it has
 * rows.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.raltevan.activity.Act_Home;
import com.raltevan.utils.SharedPreferencesGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class InfoTest extends AppTestCase {
    @Test
    public void aboutUsAndContactUsShowTheCachedTexts() {
        launch();
        // The tests wait for contact-us data to reach the shared preferences before opening either
        // screen, because both screens show cached texts.
        waitFor(() -> SharedPreferencesGlobal.getInstance(app).getContactUsData() != null);
        clickDrawer(R.id.tr_about_us);
        assertTrue(html(current().findViewById(R.id.webview)).contains("<h3>About Us</h3>"));
        clickDrawer(R.id.tr_contactus);
        assertTrue(html(current().findViewById(R.id.webview)).contains("<h3>Contact Us</h3>"));
    }

    @Test
    public void loggedOutNotificationsAreThoseToAll() {
        launch();
        clickDrawer(R.id.tr_notifications);
        // Logged out, only the two notices addressed to everyone are listed.
        assertEquals(List.of("Kharif offer", "Holiday"), titles());
    }

    @Test
    public void aNotificationTapOpensTheUsersListWithTheirOwn() {
        login("ravi", "ravi@123");
        // This delivers an intent flagged fromNotifications, as a notification tap would. The list
        // opens directly and adds the user's own "Target" notice after the two general ones.
        controller.newIntent(new Intent(app, Act_Home.class).putExtra("fromNotifications", true));
        idle(300);
        assertEquals(List.of("Kharif offer", "Holiday", "Target"), titles());
    }

    @Test
    public void anEmptyListShowsItsToast() {
        // An empty notifications array on the server makes the list reply empty.
        server.state.add("notifications", new JsonArray());
        launch();
        clickDrawer(R.id.tr_notifications);
        waitFor(() -> "No notifications found..!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyAfterARotationIsLeftToTheNewScreen() {
        // The one-second delay makes the reply arrive after recreate, so the toast must come from
        // the rebuilt screen.
        server.add("Login/getNotificationList", r -> {
            Thread.sleep(1000);
            return new JsonArray();
        });
        launch();
        clickDrawer(R.id.tr_notifications);
        controller.recreate();
        waitFor(() -> "No notifications found..!".equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<String> titles() {
        RecyclerView list = current().findViewById(R.id.recyclerView);
        // The loop below reads only the rows attached once the first one appears, and these come
        // in list order.
        waitFor(() -> list.getChildCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_noti_title)).getText().toString());
        return out;
    }
}
