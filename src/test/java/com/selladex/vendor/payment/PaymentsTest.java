/*
 * Checks the vendor payment screens: the list of shops with their payment state, one shop's
 * subscription details, and buying a package. Each screen is launched through AppHost after a
 * vendor token is stored, and the server's answers decide what the views show. choosePackage opens
 * registration payment for shop 12 and picks the first package. It then returns the checkout
 * result, either as a faked success carrying a payment id or as whatever the checkout activity
 * sets on its own. The two payment tests then reopen the subscription to see whether the shop
 * turned active.
 */
package com.selladex.vendor.payment;

import static com.selladex.utils.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;


import com.selladex.R;
import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.shopRegistration.RegistrationPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import billing.CheckoutActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start("stubs/sample-data.json");
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "auth-ravi-1");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Opens the subscription screen for one shop; the shop_id extra selects the record the screen
     * loads.
     */
    MyPaymentsActivity subscription(String shopId) {
        return AppHost.launch(MyPaymentsActivity.class, new Intent().putExtra("shop_id", shopId));
    }

    @Test
    public void shopsListTheirPaymentStateAndOpenTheirSubscription() {
        ViewPaymentShops activity = AppHost.launch(ViewPaymentShops.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.rv_shops);
        assertEquals(2, list.getChildCount());
        // The second row is the expired shop, and its distance field shows the shop's city.
        View expired = list.getChildAt(1);
        assertEquals("Ravi Decor", text(expired, R.id.tv_shopname));
        assertEquals("Alappuzha", text(expired, R.id.tv_distance));
        assertEquals("Payment expired", text(expired, R.id.tv_status));
        assertEquals("Active", text(list.getChildAt(0), R.id.tv_status));

        // Tapping a row opens the subscription screen with that row's shop id, here 12.
        expired.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPaymentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("shop_id"));
    }

    @Test
    public void shopsShowTheServersMessageForAnUnknownVendor() {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "nobody");
        ViewPaymentShops activity = AppHost.launch(ViewPaymentShops.class, new Intent());
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
        // For an unknown vendor the server's own message appears as a toast, and the list gets no
        // adapter.
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.rv_shops)).getAdapter());
    }

    @Test
    public void activeSubscriptionShowsItsDetails() {
        MyPaymentsActivity activity = subscription("11");
        assertEquals("Active", text(activity, R.id.tv_status));
        assertEquals("Yearly", text(activity, R.id.tv_package));
        assertEquals("Rs. 4999", text(activity, R.id.tv_amount));
        assertEquals("365 days", text(activity, R.id.tv_duration));
        assertEquals("31-12-2099", text(activity, R.id.tv_valid));
        // The payment date shows the date and the time joined by " , ".
        assertEquals("10-01-2026 , 10:15", text(activity, R.id.tv_paymentDate));
        // An active subscription hides the pay-now button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pay_now).getVisibility());
    }

    @Test
    public void expiredSubscriptionHidesDetailsAndPaysForTheSameShop() {
        MyPaymentsActivity activity = subscription("12");
        assertEquals("Expired", text(activity, R.id.tv_status));
        // An expired subscription hides the package details block and keeps pay now, which opens
        // registration payment for the same shop.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_package_details).getVisibility());
        activity.findViewById(R.id.btn_pay_now).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationPaymentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("shop_id"));
    }

    /** Chooses the first package and hands the payment service's answer back to the screen. */
    RegistrationPaymentActivity choosePackage(boolean paidByTest) {
        RegistrationPaymentActivity activity = AppHost.launch(RegistrationPaymentActivity.class,
                new Intent().putExtra("shop_id", "12"));
        ListView packages = activity.findViewById(R.id.lv_packages);
        // Two packages are offered, and each row reads name, price and duration, as the first one
        // shows.
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("Monthly - Rs. 499 / 30 days", packages.getAdapter().getItem(0));
        // performItemClick with a null view at position 0 fires the list's item listener for the
        // first package, which starts checkout for a result.
        packages.performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckoutActivity.class.getName(), request.intent.getComponent().getClassName());
        if (paidByTest) {
            // Faked success: RESULT_OK with a payment id, delivered without running the checkout
            // screen.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                    new Intent().putExtra("payment_id", "pay_test_1"));
        } else {
            // The checkout activity is only set up, not paid, so the screen receives whatever
            // result it sets on its own and treats it as unpaid.
            CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, request.intent).setup().get();
            shadowOf(activity).receiveResult(request.intent, shadowOf(checkout).getResultCode(),
                    shadowOf(checkout).getResultIntent());
        }
        // Idling lets any request sent after the result be answered before the caller asserts.
        AppHost.idle();
        return activity;
    }

    @Test
    public void unpaidPackagePostsNothing() {
        choosePackage(false);
        assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast());
        // The shop is still expired, so no payment was posted.
        assertEquals("Expired", text(subscription("12"), R.id.tv_status));
    }

    @Test
    public void paidPackageIsPostedAndTheShopTurnsActive() {
        choosePackage(true);
        assertEquals("Payment successful, your shop is active", ShadowToast.getTextOfLatestToast());
        MyPaymentsActivity activity = subscription("12");
        assertEquals("Active", text(activity, R.id.tv_status));
        // The shop now shows as active on the monthly package that was bought.
        assertEquals("Monthly", text(activity, R.id.tv_package));
    }
}
