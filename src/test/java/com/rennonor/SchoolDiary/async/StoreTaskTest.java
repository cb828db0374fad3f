/*
 * Checks StoreTask's catalogue, cart, checkout, order, kit, challan and credential calls, each
 * signed in as the parent in setUp. The first test walks one order end to end: two products go
 * into a child's cart, the cart totals are checked, and after checkout the orders list shows the
 * order and the cart is empty. The last test separates the outcomes. Some 403 bodies reach
 * onSuccess as text, other refusals end with ok false and a null error, and failNext makes single
 * calls fail with 401 or 500 to reach the resource messages.
 */
package com.rennonor.SchoolDiary.async;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.async.Outcome.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stubs.schoolapi.SchoolApiServer;

/** The store tasks, called as a store screen calls them, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class StoreTaskTest {
    /**
     * Ids used throughout: the parent user, two children, and two ids that several tasks take as
     * their last argument. The cart helper always passes UNIFORMS.
     */
    private static final long PARENT = 1001L, ANYA = 2001L, ZOYA = 2003L, UNIFORMS = 5001L, BOOKS = 5002L;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Signing in here stores the parent's token for every task in each test.
        Outcome.signIn(activity, "parent1", "Parent@123");
    }

    /**
     * Always reads the UNIFORMS cart. The result's value is the raw response text, which may be a
     * 403 body, as in the refusal test.
     */
    private Outcome cart(long childId) throws Exception {
        Outcome cart = new Outcome();
        return run(new StoreTask.GetAllCartProductTask(activity, cart, childId, PARENT, UNIFORMS), cart);
    }

    /**
     * Joins product names with ", " and then strips the trailing separator. For example, names A
     * and B give "A, B, " and then "A, B"; an empty array gives an empty string.
     */
    private static String names(JsonArray products) {
        StringBuilder out = new StringBuilder();
        products.forEach(p -> out.append(p.getAsJsonObject().get("name").getAsString()).append(", "));
        return out.toString().replaceAll(", $", "");
    }

    @Test
    public void twoProductsAddedToTheCartBecomeAnOrderThatTheOrdersListShows() throws Exception {
        Outcome categories = new Outcome();
        run(new StoreTask.GetAllCategoryTask(activity, categories, PARENT), categories);
        assertEquals(4, new JsonParser().parse((String) categories.value).getAsJsonArray().size());
        Outcome shirts = new Outcome();
        run(new StoreTask.GetAllProductsTask(activity, shirts, ANYA, 5101L, PARENT, UNIFORMS), shirts);
        assertEquals("White shirt, Sports T-shirt", names(new JsonParser().parse((String) shirts.value).getAsJsonArray()));

        Outcome added = new Outcome();
        run(new StoreTask.AddProductToCartTask(activity, added, Arrays.asList(new CartAdd(5201L, 2, ANYA), new CartAdd(5203L, 1, ANYA)), PARENT, UNIFORMS), added);
        assertTrue(added.ok);
        // The cart response is mapped onto CheckOut with Gson, so its field names must match that
        // class.
        CheckOut inCart = new Gson().fromJson((String) cart(ANYA).value, CheckOut.class);
        assertEquals(2, inCart.getCartProducts().size());
        assertEquals(1100.0, inCart.getCartAmount(), 0.001);                 // 2 x 350 + 400
        // 55 is 5% of the 1100 cart amount, so the expected price is 1205, the total that the
        // checkout below must match.
        assertEquals(1100.0 + 50 + 55, inCart.getPrice(), 0.001);            // delivery and 5% tax
        assertEquals(CheckOut.AlternateAddressConfig.OPTIONAL, inCart.getAlternateAddressConfig());

        Outcome checkedOut = new Outcome();
        // Checkout turns the whole cart into the order, so the order total equals the cart price
        // worked out above.
        run(new StoreTask.CheckOutCartTask(activity, checkedOut, new CartCheckOut(ANYA, null), PARENT, UNIFORMS), checkedOut);
        CheckOut order = new Gson().fromJson((String) checkedOut.value, CheckOut.class);
        assertEquals("Placed", order.getStatus());
        assertEquals(1205.0, order.getTotalAmount(), 0.001);

        Outcome orders = new Outcome();
        run(new StoreTask.GetAllMyOrdersTask(activity, orders, ANYA, PARENT), orders);
        JsonArray list = new JsonParser().parse((String) orders.value).getAsJsonArray();
        assertEquals(1, list.size());
        assertEquals(order.getOrderId(), list.get(0).getAsJsonObject().get("orderId").getAsLong());
        assertEquals("White shirt, Grey trousers", names(list.get(0).getAsJsonObject().getAsJsonArray("cartProducts")));
        // After checkout the same cart call returns no products, so placing the order emptied the
        // cart.
        assertTrue(new Gson().fromJson((String) cart(ANYA).value, CheckOut.class).getCartProducts().isEmpty());
    }

    @Test
    public void kitChallansAndGatewayCredentialsComeFromTheServer() throws Exception {
        Outcome kit = new Outcome();
        run(new StoreTask.GetAllKitProductsTask(activity, kit, ANYA, PARENT, BOOKS), kit);
        assertEquals("Maths Book 1, English Reader 1", names(new JsonParser().parse((String) kit.value).getAsJsonArray()));
        Outcome challans = new Outcome();
        run(new StoreTask.GetAllDeliveryChallansTask(activity, challans, 5301L, PARENT), challans);
        assertEquals("DC-5401", new JsonParser().parse((String) challans.value).getAsJsonArray().get(0).getAsJsonObject().get("challanNumber").getAsString());
        Outcome credentials = new Outcome();
        run(new StoreTask.GetStoreCredentials(activity, credentials, PARENT), credentials);
        // Credentials come back as a FeesConfigData object rather than JSON text, so value is
        // cast, not parsed.
        assertEquals("greenfield-signin", ((FeesConfigData) credentials.value).getSignInId());
    }

    @Test
    public void refusalsReachOnSuccessWithTheirBodyAndFailuresReachOnError() throws Exception {
        // A 403 of the cart and of the checkout hands its body on as a result.
        JsonObject notMine = new JsonParser().parse((String) cart(ZOYA).value).getAsJsonObject();
        // The cart call for another parent's child still ends in onSuccess, so the message is read
        // from value.
        assertEquals("This child is not yours.", notMine.get("message").getAsString());
        Outcome empty = new Outcome();
        // Checking out a cart with nothing added in this test yields the empty-cart body, again
        // through onSuccess.
        run(new StoreTask.CheckOutCartTask(activity, empty, new CartCheckOut(ANYA, null), PARENT, UNIFORMS), empty);
        assertEquals("Your cart is empty.", new JsonParser().parse((String) empty.value).getAsJsonObject().get("message").getAsString());

        // Another task's 403, a 404, a 401 and a 500.
        Outcome refused = new Outcome();
        run(new StoreTask.GetAllMyOrdersTask(activity, refused, ZOYA, PARENT), refused);
        assertFalse(refused.ok);
        // Unlike the cart and checkout tasks, the orders task reports this refusal with ok false
        // and no error text.
        assertNull(refused.error);
        Outcome badProduct = new Outcome();
        run(new StoreTask.AddProductToCartTask(activity, badProduct, Collections.singletonList(new CartAdd(5204L, 1, ANYA)), PARENT, UNIFORMS), badProduct);
        assertFalse(badProduct.ok);
        // The rejected product left nothing behind: the cart's product list is still empty.
        assertTrue(cart(ANYA).value.toString().contains("\"cartProducts\":[]"));
        // failNext is armed right before the call it is meant to hit, with the status and body
        // that call gets back.
        SchoolApiServer.failNext(401, "{\"message\":\"Authorization has been denied for this request.\"}");
        Outcome unauthorized = new Outcome();
        run(new StoreTask.GetAllCategoryTask(activity, unauthorized, PARENT), unauthorized);
        // A 401 reaches the error as the unauthorized_access resource text rather than as the
        // server's message.
        assertEquals(activity.getString(R.string.unauthorized_access), unauthorized.error);
        SchoolApiServer.failNext(500, "");
        Outcome broken = new Outcome();
        run(new StoreTask.GetAllMyOrdersTask(activity, broken, ANYA, PARENT), broken);
        assertEquals(activity.getString(R.string.error_occured_At_server_please_try_again), broken.error);
        SchoolApiServer.failNext(500, "");
        Outcome noCredentials = new Outcome();
        run(new StoreTask.GetStoreCredentials(activity, noCredentials, PARENT), noCredentials);
        // The same 500 gives GetStoreCredentials an empty error text, instead of the server-error
        // resource that the orders task reports.
        assertEquals("", noCredentials.error);
    }
}
