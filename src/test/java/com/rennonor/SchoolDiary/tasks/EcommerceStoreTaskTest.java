/*
 * Takes the store task the application's data tasks component hands out, after signing in as
 * parent1, and checks its calls against the stub school API. Callback calls are run through
 * AppTestSupport.await, which returns the Result the callback received. ok() unwraps a success,
 * and status() reads the exception code of an error. getAllStoreCategories returns its list
 * directly, and on a server error that list is empty. failNext makes only the next request fail
 * with the given status and body.
 */
package com.rennonor.SchoolDiary.tasks;

import static com.rennonor.SchoolDiary.AppTestSupport.await;
import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.StoreCategory;
import com.rennonor.SchoolDiary.pojo.StoreVendor;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.StoreType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.schoolapi.SchoolApiServer;

/** The store task as AppRennonor.dataTasksComponent hands it out, against the stub school API. */
@RunWith(RobolectricTestRunner.class)
public class EcommerceStoreTaskTest {
    /**
     * ANYA and ZOYA go where a child id goes, and UNIFORMS is the vendor id. Calls made with ZOYA
     * are refused with 403.
     */
    private static final long PARENT = 1001L, ANYA = 2001L, ZOYA = 2003L, UNIFORMS = 5001L;
    private IEcommerceStoreTask task;

    @Before
    public void setUp() throws Exception {
        freshServer();
        SignIn.signIn("parent1", "Parent@123");
        task = ((AppRennonor) RuntimeEnvironment.getApplication()).getDataTasksComponent().getEcommerceStoreTask();
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Object result) {
        return ((Result.Ok<T>) result).getValue();
    }

    /**
     * Throws ClassCastException when the result is a success.
     */
    private static int status(Object result) {
        return ((Result.Error) result).getException().code();
    }

    private static List<String> names(List<StoreCategory> categories) {
        List<String> out = new ArrayList<>();
        for (StoreCategory c : categories) out.add(c.getName());
        return out;
    }

    @Test
    public void vendorsStoreTypeProductsAndCartChangesComeFromTheServer() throws Exception {
        ArrayList<StoreVendor> vendors = ok(await(c -> task.getVendors(PARENT, ANYA, c)));
        assertEquals("Uniforms", vendors.get(0).getName());
        assertEquals(Arrays.asList("Shirts", "Trousers"), names(vendors.get(0).getCategories()));

        StoreType type = ok(await(c -> task.getStoreType(PARENT, ANYA, UNIFORMS, c)));   // child before vendor
        assertEquals(UNIFORMS, type.getVendorId());
        assertEquals("vertical", type.getStoreType());
        // Unlike getStoreType, the category calls take the vendor before the child. The callback
        // and direct forms return the same two names.
        assertEquals(Arrays.asList("Shirts", "Trousers"), names(ok(await(c -> task.getStoreCategories(PARENT, UNIFORMS, ANYA, c)))));
        assertEquals(Arrays.asList("Shirts", "Trousers"), names(task.getAllStoreCategories(PARENT, UNIFORMS, ANYA)));

        // The product and cart calls are reached through the concrete class.
        EcommerceStoreTask store = (EcommerceStoreTask) task;
        StoreType products = ok(await(c -> store.getVendorStoreProducts(PARENT, ANYA, UNIFORMS, c)));
        assertEquals("White shirt", products.getCategories().get(0).getProducts().get(0).getName());
        Result<?> changed = await(c -> store.modifyCart(PARENT, UNIFORMS, Arrays.asList(new CartAdd(5202L, 3, ANYA)), c));
        assertTrue(changed instanceof Result.Ok);
        // The same cart change with ZOYA is refused with 403.
        Result<?> refused = await(c -> store.modifyCart(PARENT, UNIFORMS, Arrays.asList(new CartAdd(5202L, 1, ZOYA)), c));
        assertEquals(403, status(refused));
    }

    @Test
    public void addressesAndPaymentGatewaysComeFromTheServer() throws Exception {
        assertEquals(Arrays.asList("Karnataka", "Maharashtra"), ok(await(c -> task.getStates(PARENT, UNIFORMS, "India", c))));
        assertEquals(Arrays.asList("Bengaluru", "Mysuru"), ok(await(c -> task.getCities(PARENT, UNIFORMS, "India", "Karnataka", c))));
        assertEquals(Arrays.asList("560001", "560034"), ok(await(c -> task.getPinCodes(PARENT, UNIFORMS, "India", "Karnataka", "Bengaluru", c))));
        // 560034 is one of the pin codes listed for Bengaluru and verifies. 570001 does not verify
        // there, and its reverse lookup below gives Mysuru.
        assertEquals(true, ok(await(c -> task.addressVerification(PARENT, UNIFORMS, "India", "Karnataka", "Bengaluru", "560034", c))));
        assertEquals(false, ok(await(c -> task.addressVerification(PARENT, UNIFORMS, "India", "Karnataka", "Bengaluru", "570001", c))));
        ArrayList<UserResponse.Address> found = ok(await(c -> task.reverseZipCode(PARENT, UNIFORMS, "India", "570001", c)));
        assertEquals("Mysuru", found.get(0).getCity());

        ArrayList<UserResponse.PaymentGatewaysV2> fees = ok(await(c -> task.getPaymentGatewaysForFees(PARENT, 1, c)));
        assertEquals(1, fees.size());
        // Order 5301 offers at least two gateways, and the second is CASH. An unknown order (9999)
        // gives 404 below.
        ArrayList<UserResponse.PaymentGatewaysV2> forOrder = ok(await(c -> task.getPaymentGateways(PARENT, 2, 5301L, c)));
        assertEquals("CASH", forOrder.get(1).getPaymentGateway());
    }

    @Test
    public void refusalsAndFailuresComeBackAsErrors() throws Exception {
        assertEquals(403, status(await(c -> task.getVendors(PARENT, ZOYA, c))));
        assertEquals(404, status(await(c -> task.getPaymentGateways(PARENT, 2, 9999L, c))));
        SchoolApiServer.failNext(401, "{\"message\":\"Authorization has been denied for this request.\"}");
        assertEquals(401, status(await(c -> task.getStates(PARENT, UNIFORMS, "India", c))));
        SchoolApiServer.failNext(500, "");
        assertEquals(500, status(await(c -> task.getStoreType(PARENT, ANYA, UNIFORMS, c))));
        SchoolApiServer.failNext(500, "");
        // A server error on the direct call gives an empty list instead of an error result.
        assertTrue(task.getAllStoreCategories(PARENT, UNIFORMS, ANYA).isEmpty());
    }
}
