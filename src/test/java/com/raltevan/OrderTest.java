/*
 * Tests of the sales-order flow. A dealer and products are picked through spinners, and the cart
 * is kept in the greenDAO TblCartProducts table. The tests also cover quantity changes and row
 * removal on the confirm screen, and posting the order. emptyCart clears the table before each
 * test, so every test starts with an empty cart. The helpers select spinner items by their text,
 * tap views with a short idle, and read rows and labels from the current activity.
 */
package com.raltevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.raltevan.activity.Act_Home;
import com.raltevan.greendaodb.TblCartProducts;
import com.raltevan.greendaodb.TblCartProductsDao;
import com.raltevan.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {
    @Before
    public void emptyCart() {
        cart().deleteAll();
    }

    @Test
    public void ordersTwoProductsForADealer() {
        openSalesOrder();
        assertEquals("SALES ORDER", text(R.id.tv_logo));
        pick(R.id.spDealer, "Shree Krishi Kendra");
        // The rate label shows 1150.00 for the 5 kg pack of this product.
        add("NPK 19-19-19", "5 kg", "2");
        assertEquals("1150.00", text(R.id.tvRate));
        add("Neem Guard", "250 ml", "3");
        assertEquals("Items in cart : 2", text(R.id.tvCartCount));
        click(R.id.btnConfirm);
        assertEquals("CONFIRM ORDER", text(R.id.tv_logo));
        assertEquals("NPK 19-19-19 (5 kg)|2", row(0));
        assertEquals("Neem Guard (250 ml)|3", row(1));
        // The grand total is 2 × 1150 + 3 × 180 = 2300 + 540 = 2840.0.
        assertEquals("2840.0", text(R.id.tvGrandTotal));
    }

    @Test
    public void addAndConfirmRefusals() {
        openSalesOrder();
        // Confirm checks the dealer first and the cart second, so each refusal appears in turn.
        click(R.id.btnConfirm);
        assertEquals("Please Select Dealer..!", ShadowToast.getTextOfLatestToast());
        pick(R.id.spDealer, "Patil Agro Agencies");
        click(R.id.btnConfirm);
        assertEquals("Please Add Products..!", ShadowToast.getTextOfLatestToast());
        // An empty quantity and a zero quantity are both refused with the same toast.
        add("NPK 19-19-19", "1 kg", "");
        assertEquals("Please Enter Quantity..!", ShadowToast.getTextOfLatestToast());
        add("NPK 19-19-19", "1 kg", "0");
        assertEquals("Please Enter Quantity..!", ShadowToast.getTextOfLatestToast());
        // Adding the same product and pack twice merges into one cart row. The quantity becomes 2
        // + 3 = 5 and the total 5 × 250 = 1250, under product id 1.
        add("NPK 19-19-19", "1 kg", "2");
        add("NPK 19-19-19", "1 kg", "3");
        assertEquals("Items in cart : 1", text(R.id.tvCartCount));
        assertEquals(5, cart().load(1L).getQuantity());
        assertEquals(1250f, cart().load(1L).getTotalAmount(), 0.001);
    }

    @Test
    public void confirmScreenChangesAndRemovesRows() {
        openConfirmWithTwoRows();
        // Plus raises NPK from 2 to 3, so the total is 3 × 250 + 180 = 930.
        rowView(0).findViewById(R.id.imgAdd).performClick();
        idle(200);
        assertEquals("NPK 19-19-19 (1 kg)|3", row(0));
        assertEquals("930.0", text(R.id.tvGrandTotal));
        // Minus on Neem Guard at quantity 1 deletes the row, leaving 3 × 250 = 750.
        rowView(1).findViewById(R.id.imgMinus).performClick();
        idle(200);
        assertEquals(1, cart().count());
        assertEquals("750.0", text(R.id.tvGrandTotal));
        // Deleting the last row after confirming empties the cart and returns to the order screen.
        rowView(0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, cart().count());
        assertEquals("SALES ORDER", text(R.id.tv_logo));
    }

    @Test
    public void placeOrderPostsTheCart() {
        openConfirmWithTwoRows();
        click(R.id.btnPlaceOrder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stub refuses an order whose grand total does not match its lines.
        waitFor(() -> cart().count() == 0);
        JsonObject order = server.state.getAsJsonArray("orders").get(0).getAsJsonObject();
        // The posted order carries type Dealer, dealer id 1, quantity 2 + 1 = 3 and grand total
        // 500 + 180 = 680.00.
        assertEquals("Dealer 1 3 680.00", order.get("orderType").getAsString() + " " + order.get("orderTypeId").getAsString()
                + " " + order.get("totalQuantity").getAsString() + " " + order.get("grandTotal").getAsString());
        // The lines are compared as serialized JSON, so field order and number formatting are part
        // of the check.
        assertEquals("[{\"productId\":1,\"productName\":\"NPK 19-19-19\",\"packingSize\":\"1 kg\",\"quantity\":2,\"mrp\":250.0,\"totalAmount\":500.00},"
                + "{\"productId\":4,\"productName\":\"Neem Guard\",\"packingSize\":\"250 ml\",\"quantity\":1,\"mrp\":180.0,\"totalAmount\":180.00}]",
                order.get("lines").toString());
        // After the order succeeds, a new home activity is started.
        assertEquals(Act_Home.class.getName(), shadowOf(current()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turnedWhileTheOrderPostsStillEmptiesTheCart() {
        openConfirmWithTwoRows();
        click(R.id.btnPlaceOrder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The order is posted (its progress dialog shows); the screen turns before the reply.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) shadowOf(getMainLooper()).runOneTask();
        controller.recreate();
        waitFor(() -> cart().count() == 0);
        // Exactly one order is stored, so the recreate did not send the order twice.
        assertEquals(1, server.state.getAsJsonArray("orders").size());
    }

    private void openSalesOrder() {
        login("ravi", "ravi@123");
        clickDrawer(R.id.trSalesOrder);
    }

    private void openConfirmWithTwoRows() {
        // The rows are inserted before the screen opens as id, name, pack, quantity, rate and
        // total. 2 × 250 = 500 and 1 × 180 = 180.
        cart().insert(new TblCartProducts(1L, "NPK 19-19-19", "1 kg", 2, 250f, 500f));
        cart().insert(new TblCartProducts(4L, "Neem Guard", "250 ml", 1, 180f, 180f));
        openSalesOrder();
        pick(R.id.spDealer, "Shree Krishi Kendra");
        click(R.id.btnConfirm);
    }

    private void add(String product, String packing, String quantity) {
        pick(R.id.spProduct, product);
        pick(R.id.spPacking, packing);
        ((EditText) current().findViewById(R.id.etQuantity)).setText(quantity);
        click(R.id.btnAdd);
    }

    /** Waits for the spinner to list the item, then selects it as a user would. */
    private void pick(int spinnerId, String item) {
        Spinner sp = current().findViewById(spinnerId);
        // Spinner items arrive from the server, so the spinner is polled until it lists the wanted
        // text.
        waitFor(() -> index(sp, item) >= 0);
        sp.setSelection(index(sp, item));
        // The idle lets the selection's effects run before the next pick or tap.
        idle(200);
    }

    private static int index(Spinner sp, String item) {
        // Items are matched by toString. The method returns -1 when the item is absent, which
        // keeps waitFor polling.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).toString().equals(item)) return i;
        return -1;
    }

    private void click(int id) {
        current().findViewById(id).performClick();
        idle(300);
    }

    private String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    private View rowView(int i) {
        return ((RecyclerView) current().findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private String row(int i) {
        return ((TextView) rowView(i).findViewById(R.id.tvProductName)).getText() + "|"
                + ((TextView) rowView(i).findViewById(R.id.tvQty)).getText();
    }

    private TblCartProductsDao cart() {
        // The cart DAO comes from the application's greenDAO session, the same one the screens
        // use.
        return ((App) app).getDaoSession().getTblCartProductsDao();
    }
}
