/*
 * Robolectric tests for the wardrobe store: the product grid, the item details and delivery form,
 * purchases and the orders list, all against the in-process backend. Every test signs in with its
 * own email before launching. openStore reaches the grid through the home tab, while openItem
 * fetches the product over the API and opens the details screen directly. Assertions read both the
 * requests the backend recorded and what the screens show.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.HelpSupportActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.WardrobeList;
import com.jaltanex.celeb.models.WardrobeResponse;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.wardrobe.FragmentWardrobe;
import com.jaltanex.celeb.wardrobe.WardrobeDetailsActivity;
import com.jaltanex.celeb.wardrobe.WardrobeOrdersListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import backend.BackendServer;

/**
 * Robolectric runs the activities, RecyclerViews and dialogs in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WardrobeTest {

    private AppHost host;

    @Before
    public void setUp() {
        // Only the host is built here; each test signs in with its own address, either through
        // openStore or openItem or directly.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, starts the app and shows the wardrobe tab the way the home pager creates it. */
    private RecyclerView openStore(String email) {
        // Sign-in comes before launch, the same order openItem keeps.
        host.signIn(email);
        host.launch();
        FragmentWardrobe store = host.tab("wardrobe");
        RecyclerView grid = store.getView().findViewById(R.id.rcv_wardrobe_list);
        // Waits up to 10 s for the adapter and at least one laid-out row. A slow load then fails
        // here rather than as a null from findViewByPosition later.
        assertTrue(host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 10000));
        return grid;
    }

    /** The product as the store list serves it, opened the way the store's item click does. */
    private WardrobeDetailsActivity openItem(String email, String productId) throws Exception {
        host.signIn(email);
        host.launch();
        host.waitFor(HomeScreen.class);
        WardrobeList item = null;
        // Synchronous Retrofit call for page 1 of type store, the query the grid itself sends. If
        // no product has the id, item stays null and the extra carries null.
        for (WardrobeList p : PostApiClient.getApi().getProductList("YOUR_APP_ID", "android", "1.0.0", 1, "store").execute().body().data.lists) {
            if (p._id.equals(productId)) item = p;
        }
        // The product goes in as the "data" extra, the form the store's item click is described as
        // using.
        host.start(new Intent(RuntimeEnvironment.getApplication(), WardrobeDetailsActivity.class).putExtra("data", item));
        return host.waitFor(WardrobeDetailsActivity.class);
    }

    private void fillForm(String name, String phone, String email) {
        host.type(R.id.et_name, name);
        host.type(R.id.et_phone, phone);
        host.type(R.id.et_email, email);
    }

    /**
     * Returns the field's error text, or null when no error is set.
     */
    private String error(int id) {
        CharSequence error = ((EditText) host.current.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void storeListsTheProducts() {
        RecyclerView grid = openStore("wr.store@example.com");
        BackendServer.Recorded products = host.backend.lastRequest("products/lists");
        assertEquals("store", products.query.get("type"));
        assertEquals("1", products.query.get("page"));
        // The bucket id the store's content request must use, a fixed value from the seed data.
        assertEquals("65a000000000000000000108", host.backend.lastRequest("contents/lists").query.get("bucket_id"));
        // Polls up to 3 s until iv_play becomes visible on the current activity.
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE, 3000));

        // Four products in the grid. Position 2 below is the sold-out one, so the sold-out marker
        // must be visible on that row only.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(host.screenTexts().contains("Sequined evening gown"));
        assertTrue(host.screenTexts().contains("100"));
        // findViewByPosition returns null for rows not laid out; the grid's earlier wait makes at
        // least the first rows present.
        View soldOut = grid.getLayoutManager().findViewByPosition(2);
        assertEquals("Stage leather jacket", ((TextView) soldOut.findViewById(R.id.tvItemName)).getText().toString());
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.iv_soldout).getVisibility());
    }

    @Test
    public void buysAnItemWithTheDeliveryForm() {
        RecyclerView grid = openStore("wr.buyer@example.com");
        grid.getLayoutManager().findViewByPosition(0).performClick();
        host.waitFor(WardrobeDetailsActivity.class);
        assertTrue(host.screenTexts().contains("Worn at the album launch. Hand-sewn sequins on silk."));
        assertTrue(host.screenTexts().contains("Orders are delivered within 7 to 10 working days."));

        // Ten digits and a mixed-case email. The request should carry +91 before the number and
        // the lowercased email.
        fillForm("Riya Sen", "9876501234", "Riya@Example.com");
        host.type(R.id.et_address, "12 Hill Road, Bandra");
        host.type(R.id.et_pincode, "400050");
        host.click(R.id.rb_work);
        host.click(R.id.cb_gift);
        host.click(R.id.btn_buy);
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("products/store/purchase") != null
                && ShadowDialog.getLatestDialog() != null, 5000));
        BackendServer.Recorded purchase = host.backend.lastRequest("products/store/purchase");
        assertEquals("65e000000000000000000601", purchase.body.get("product_id"));
        assertEquals("Riya Sen", purchase.body.get("delivery_name"));
        assertEquals("+919876501234", purchase.body.get("delivery_mobile"));
        assertEquals("riya@example.com", purchase.body.get("delivery_email"));
        assertEquals("12 Hill Road, Bandra", purchase.body.get("delivery_address"));
        assertEquals("400050", purchase.body.get("delivery_pincode"));
        assertEquals("work", purchase.body.get("address_type"));
        // Body values are compared as strings, so the gift checkbox arrives as "true".
        assertEquals("true", purchase.body.get("is_gift"));
        // The ip value is machine-dependent, so only its presence is checked.
        assertTrue(purchase.body.containsKey("ip"));
        // Balance after the purchase has been charged, read from the shared user info.
        assertEquals("25", SingletonUserInfo.getInstance().getWalletBalance());

        // the order placed dialog leads on to the orders list
        AlertDialog placed = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the dialog's positive button, then idles the main looper so posted handlers run.
        // peekNextStartedActivity then shows the activity launched, without consuming it.
        placed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host.current).peekNextStartedActivity();
        assertEquals(WardrobeOrdersListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myOrdersListsPurchasesWithHelp() throws Exception {
        // The token from sign-in authorises the direct purchase call below, so the order exists
        // before the list screen opens.
        String token = host.signIn("wr.orders@example.com").data.token;
        HashMap<String, String> form = new HashMap<>();
        form.put("product_id", "65e000000000000000000604");
        form.put("delivery_name", "Kabir Das");
        form.put("delivery_mobile", "+919812345678");
        form.put("delivery_email", "kabir@example.com");
        // Places the order through the API rather than the UI. Its returned id is what the list
        // row and the help intent must both show.
        WardrobeResponse placed = PostApiClient.getApi().purchaseProduct(token, "1.0.0", form).execute().body();
        String orderId = placed.data.purchase._id;

        host.start(new Intent(RuntimeEnvironment.getApplication(), WardrobeOrdersListActivity.class));
        RecyclerView orders = host.current.findViewById(R.id.rcv_wardrobe_orders);
        // Exactly one row, the order placed above.
        assertTrue(host.idleUntil(() -> orders.getAdapter() != null && orders.getChildCount() == 1, 5000));
        assertTrue(host.screenTexts().contains("Denim jacket"));
        assertTrue(host.screenTexts().contains("Order placed"));
        assertTrue(host.screenTexts().contains(orderId));

        orders.getChildAt(0).findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(host.current).peekNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        // The help screen receives the order id under the ORDER_ID extra.
        assertEquals(orderId, help.getStringExtra("ORDER_ID"));
    }

    @Test
    public void deliveryFormIsChecked() throws Exception {
        openItem("wr.form@example.com", "65e000000000000000000601");
        // An empty form fails first on the name. Each later fill fixes the previous field, so the
        // checks run name, then phone, then email.
        host.click(R.id.btn_buy);
        assertEquals("Name must not be empty", error(R.id.et_name));

        fillForm("Riya Sen", "12", "riya@example.com");
        host.click(R.id.btn_buy);
        assertEquals("Mobile number should contain 10 digits", error(R.id.et_phone));

        fillForm("Riya Sen", "9876501234", "riya@");
        host.click(R.id.btn_buy);
        assertEquals("Invalid email", error(R.id.et_email));
        // Waits 300 ms so that a late purchase request would be recorded before the null check.
        host.settle(300);
        assertNull(host.backend.lastRequest("products/store/purchase"));
    }

    @Test
    public void purchaseBeyondTheBalanceIsRefused() throws Exception {
        // This product costs more than the user holds. The prompt names 500 coins, no purchase
        // request is sent and the balance stays at 125.
        openItem("wr.poor@example.com", "65e000000000000000000602");
        fillForm("Riya Sen", "9876501234", "riya@example.com");
        host.click(R.id.btn_buy);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("500 coins"));
        host.settle(300);
        assertNull(host.backend.lastRequest("products/store/purchase"));
        assertEquals("125", SingletonUserInfo.getInstance().getWalletBalance());
    }
}
