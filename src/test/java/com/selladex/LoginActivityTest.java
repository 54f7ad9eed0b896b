/*
 * Drives LoginActivity under Robolectric against the API server that AppHost starts on the sample
 * data file. It checks three paths: a registered number saves the session and opens the shops,
 * short or unknown numbers are refused without saving, and logout empties the session and brings
 * the form back. signIn types a number, clicks the view showing "Sign in" and runs the main
 * looper, so the request and its answer complete before the asserts.
 */
package com.selladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.payment.ViewPaymentShops;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    BaseClass baseClass = new BaseClass();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server on the data file, and tearDown stops it.
        AppHost.start("stubs/sample-data.json");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    static LoginActivity signIn(String mobile) {
        LoginActivity activity = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        ((EditText) activity.findViewById(R.id.txt_mobile)).setText(mobile);
        AppHost.withText(activity.getWindow().getDecorView(), "Sign in").performClick();
        // Without idling, neither the enqueued call nor its callback would have run, and the
        // asserts would see the form unchanged.
        AppHost.idle();
        return activity;
    }

    static void assertOpened(LoginActivity activity, Class<?> screen) {
        // getNextStartedActivity also removes the intent it returns, so successive calls check
        // successive starts.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void signInSavesTheSessionAndOpensTheShops() {
        LoginActivity activity = signIn("9876543210");
        assertOpened(activity, ViewPaymentShops.class);
        assertTrue(activity.isFinishing());
        assertEquals("auth-ravi-1", baseClass.getSharedPreferance(app, "auth", ""));
        assertEquals("Ravi Kumar", baseClass.getSharedPreferance(app, "name", ""));
        assertEquals("ravi@example.com", baseClass.getSharedPreferance(app, "email", ""));
        assertEquals("true", baseClass.getSharedPreferance(app, "loginstatus", ""));

        // A second launch reads loginstatus "true" and goes straight to the shops without showing
        // the form.
        assertOpened(AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN)), ViewPaymentShops.class);
    }

    @Test
    public void wrongNumbersAreRefused() {
        LoginActivity activity = signIn("98765");
        assertEquals("Please enter valid mobile number", ((EditText) activity.findViewById(R.id.txt_mobile)).getError());

        // A ten-digit number passes the length check and reaches the server, whose refusal message
        // is toasted.
        activity = signIn("9999999999");
        assertEquals("This mobile number is not registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", baseClass.getSharedPreferance(app, "auth", ""));
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheForm() {
        signIn("9876543210");
        ViewPaymentShops shops = AppHost.launch(ViewPaymentShops.class, new Intent());
        baseClass.logout(shops);
        // The default "unset" shows that the key holds an empty string rather than being absent.
        assertEquals("", baseClass.getSharedPreferance(app, "auth", "unset"));
        assertEquals("false", baseClass.getSharedPreferance(app, "loginstatus", ""));
        assertTrue(shops.isFinishing());
        Intent opened = shadowOf(shops).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Launched with the intent that logout started, the form inflates again because
        // loginstatus is no longer "true".
        assertNotNull(AppHost.launch(LoginActivity.class, opened).findViewById(R.id.txt_mobile));
    }
}
