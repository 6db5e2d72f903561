/*
 * Tests of the product catalogue. They cover the category grid, the product list with an image
 * placeholder, the details page in English and Marathi, the shortcut when only one category
 * exists, reuse of a cached reply, and an empty reply. Each test reshapes the stub's "categories"
 * array before launching. webText Base64-decodes the data most recently loaded into the
 * description web view, so the texts can be compared as plain strings.
 */
package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.raltevan.making.Fragment_Category_Product;
import com.raltevan.making.Fragment_ProductDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ProductTest extends AppTestCase {
    @Test
    public void browsesCategoryProductListAndDetails() {
        launch();
        clickDrawer(R.id.tr_products);
        // The stub has three categories in the grid, with "Seeds" third.
        waitFor(() -> list(R.id.rv_category).getChildCount() == 3);
        assertEquals("Seeds", name(R.id.rv_category, 2));
        // Opening the first category lists its two products, and the title becomes the category
        // name.
        row(R.id.rv_category, 0).performClick();
        waitFor(() -> list(R.id.rv_product) != null && list(R.id.rv_product).getChildCount() == 2);
        assertEquals("Fertilizers", ((TextView) current().findViewById(R.id.tv_logo)).getText().toString());
        assertEquals("Bio Growth", name(R.id.rv_product, 1));
        // bio_growth.png answers 404: the placeholder shows.
        waitFor(() -> {
            Drawable d = ((ImageView) row(R.id.rv_product, 1).findViewById(R.id.ivCategory)).getDrawable();
            // The wait ends only when the image drawable was created from the noimage resource,
            // meaning the failed download fell back to it.
            return d != null && shadowOf(d).getCreatedFromResId() == R.mipmap.noimage;
        });
        row(R.id.rv_product, 1).performClick();
        waitFor(() -> shown(R.id.tvMarathi));
        assertEquals("Seaweed extract 20%", webText());
        // The Marathi tab reloads the web view with the Marathi description.
        current().findViewById(R.id.tvMarathi).performClick();
        assertEquals("समुद्री शेवाळ अर्क 20%", webText());
        // Turned: the details screen is rebuilt from its arguments.
        controller.recreate();
        idle(300);
        // The rebuilt details screen shows the English text again.
        assertEquals("Seaweed extract 20%", webText());
    }

    @Test
    public void oneCategoryOpensItsFirstProductAndLaterVisitsUseTheCachedReply() {
        JsonArray categories = server.state.getAsJsonArray("categories");
        // Index 2 is removed before index 1 so the indexes do not shift, leaving only the first
        // category.
        categories.remove(2);
        categories.remove(1);
        launch();
        clickDrawer(R.id.tr_products);
        // With one category that has products, the grid and list are skipped and the first
        // product's details open.
        waitFor(() -> top() instanceof Fragment_ProductDetails);
        assertEquals("Nitrogen 19%, Phosphorus 19%, Potash 19%", webText());

        Fragment first = top();
        // The server now returns no categories. The second visit still shows the same details in a
        // new fragment, so the earlier reply was reused.
        server.state.add("categories", new JsonArray());
        clickDrawer(R.id.tr_products);
        waitFor(() -> top() instanceof Fragment_ProductDetails && top() != first);
        assertEquals("Nitrogen 19%, Phosphorus 19%, Potash 19%", webText());
    }

    @Test
    public void oneCategoryWithoutProductsShowsItInTheGrid() {
        JsonArray categories = server.state.getAsJsonArray("categories");
        categories.remove(2);
        categories.remove(1);
        // A lone category without products is shown in the grid instead of opening details.
        categories.get(0).getAsJsonObject().add("product", new JsonArray());
        launch();
        clickDrawer(R.id.tr_products);
        waitFor(() -> list(R.id.rv_category) != null && list(R.id.rv_category).getChildCount() == 1);
        assertEquals("Fertilizers", name(R.id.rv_category, 0));
    }

    @Test
    public void emptyReplyShowsNoMatchGoesBackAndIsNotKept() {
        // The original array is kept so it can be restored after the empty reply.
        JsonArray categories = server.state.getAsJsonArray("categories");
        server.state.add("categories", new JsonArray());
        launch();
        clickDrawer(R.id.tr_products);
        waitFor(() -> "No Match Record Found".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the screen closes itself, leaving content_frame empty.
        idle(300);
        assertNull(top());

        // Once the categories are restored, the grid shows all three, so the empty reply was not
        // cached.
        server.state.add("categories", categories);
        clickDrawer(R.id.tr_products);
        waitFor(() -> list(R.id.rv_category) != null && list(R.id.rv_category).getChildCount() == 3);
    }

    @Test
    public void turnedWhileCategoriesLoadShowsThem() {
        launch();
        // A direct click without idling queues the screen and its request. Executing the pending
        // transaction adds the fragment before the reply is handled.
        current().findViewById(R.id.tr_products).performClick();
        // The screen opens and asks the server; the reply is not delivered before the turn.
        current().getSupportFragmentManager().executePendingTransactions();
        assertTrue(top() instanceof Fragment_Category_Product);
        controller.recreate();
        waitFor(() -> list(R.id.rv_category) != null && list(R.id.rv_category).getChildCount() == 3);
    }

    private Fragment top() {
        return current().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView list(int id) {
        return current().findViewById(id);
    }

    private View row(int listId, int i) {
        return list(listId).getChildAt(i);
    }

    private String name(int listId, int i) {
        return ((TextView) row(listId, i).findViewById(R.id.tv_category_name)).getText().toString();
    }

    private String webText() {
        String data = shadowOf((WebView) current().findViewById(R.id.webProductDescription)).getLastLoadData().data;
        // The MIME decoder accepts line breaks inside the Base64 data.
        return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
