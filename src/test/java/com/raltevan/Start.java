/*
 * Launches the app, polls until home data is stored, then prints the logo title, the visible
 * drawer texts and the home page the WebView was given; if the WebView got no data, it prints the
 * latest toast, or a no-reply note naming the base URL.
 */
package com.raltevan;

import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltevan.activity.Act_Home;
import com.raltevan.utils.SharedPreferencesGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start command: mvn -q test -Dtest=Start */
public class Start extends AppTestCase {
    @Test
    public void start() {
        launch();
        // Stops as soon as home data is stored; after 50 rounds without it, the test still goes
        // on, and the else branch below reports the missing page.
        for (int i = 0; i < 50 && SharedPreferencesGlobal.getInstance(app).getHomeData() == null; i++) idle(100);
        Act_Home a = current();
        StringBuilder drawer = new StringBuilder();
        texts(a.findViewById(R.id.nav_view), drawer);
        System.out.println("title: " + ((TextView) a.findViewById(R.id.tv_logo)).getText());
        System.out.println("drawer:" + drawer);
        WebView home = a.findViewById(R.id.webviewHome);
        if (shadowOf(home).getLastLoadData() != null) {
            // Decodes the data last passed to loadData as Base64, with the DEFAULT flags, before
            // printing it.
            System.out.println("home page: " + new String(Base64.decode(shadowOf(home).getLastLoadData().data, Base64.DEFAULT)));
        } else {
            System.out.println("home page not loaded: " + (ShadowToast.getTextOfLatestToast() != null
                    ? ShadowToast.getTextOfLatestToast() : "no reply from " + ClassGlobal.Base_Url));
        }
    }

    /**
     * Depth-first walk that appends each non-empty TextView text as " [text]"; a child that is not
     * VISIBLE is skipped along with everything beneath it, but the starting view itself is not
     * checked.
     */
    private void texts(View v, StringBuilder out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (c.getVisibility() == View.VISIBLE) texts(c, out);
            }
        }
    }
}
