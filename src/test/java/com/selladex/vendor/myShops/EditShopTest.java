/*
 * Exercises the shop edit screen against AppHost's server. The tests cover loading a shop into the
 * form, saving edits and reading them back on a fresh open, and the order in which save validates
 * fields. They also cover ticked services surviving RecyclerView recycling, the open/closed
 * switch, deleting a shop, going on to payment, the working-hours picker and the email check. Each
 * test opens the screen with a shop_id and a register_status extra: "1" hides Next and delete,
 * while "0" hides the shop status row. The helpers type, service and click wrap repeated view
 * lookups, and click idles AppHost so the request it started has been answered.
 */
package com.selladex.vendor.myShops;

import static com.selladex.utils.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.selladex.vendor.payment.ViewPaymentShops;
import com.selladex.vendor.shopRegistration.RegistrationPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditShopTest {
    BaseClass baseClass = new BaseClass();

    @Before
    public void setUp() throws Exception {
        AppHost.start("stubs/sample-data.json");
        baseClass.setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "auth-ravi-1");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Launches the screen through AppHost with the two extras the activity reads. shopId selects
     * the server record and registerStatus switches which controls are shown.
     */
    static EditShopActivity open(String shopId, String registerStatus) {
        return AppHost.launch(EditShopActivity.class,
                new Intent().putExtra("shop_id", shopId).putExtra("register_status", registerStatus));
    }

    static void type(EditShopActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the checkbox in the given child of the services list. row is a child index, not an
     * adapter position, so it only reaches rows that are currently laid out.
     */
    static CheckBox service(EditShopActivity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.rv_sevices)).getChildAt(row).findViewById(R.id.cb_category);
    }

    /**
     * Clicks the first view in the window that shows this label, then idles AppHost so any save or
     * next request started by the click is answered before the caller asserts.
     */
    static void click(EditShopActivity activity, String label) {
        AppHost.withText(activity.getWindow().getDecorView(), label).performClick();
        AppHost.idle();
    }

    @Test
    public void loadFillsTheForm() {
        EditShopActivity activity = open("11", "1");
        assertEquals("Ravi Caterers", text(activity, R.id.txt_company_name));
        assertEquals("Wedding and party catering", text(activity, R.id.txt_company_description));
        assertEquals("682016", text(activity, R.id.txt_zip_code));
        assertEquals("shop@ravicaterers.example", text(activity, R.id.txt_mail_id));
        assertEquals("9876500011", text(activity, R.id.txt_phone));
        // trim drops any padding around the formatted time in both working-hours labels.
        assertEquals("09:00 AM", text(activity, R.id.tv_working_hours).trim());
        assertEquals("06:00 PM", text(activity, R.id.tv_working_hours1).trim());
        assertEquals("Kochi", text(activity, R.id.tv_map));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch1)).isChecked());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_images)).getAdapter().getItemCount());
        // Shop 11 offers three services, and only the first is ticked on load.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_sevices)).getChildCount());
        assertTrue(service(activity, 0).isChecked());
        assertFalse(service(activity, 1).isChecked());
        // With register status 1, both Next and delete are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void saveSendsTheFormAndALaterLoadShowsIt() {
        ActivityController<EditShopActivity> screen = Robolectric.buildActivity(EditShopActivity.class,
                new Intent().putExtra("shop_id", "11").putExtra("register_status", "1")).setup();
        AppHost.idle();
        // The pause and resume happen with no location picked, so the map label must keep its
        // loaded city; the final check that tv_map is still Kochi after saving relies on this.
        screen.pause().resume();
        EditShopActivity activity = screen.get();
        type(activity, R.id.txt_company_description, "Buffets and banquets");
        // Ticks the second service, changes the description and chooses the second radio button;
        // all three must round-trip through the server to the next open.
        service(activity, 1).performClick();
        activity.findViewById(R.id.radio2).performClick();
        click(activity, "Save");
        assertEquals("Shop details updated", ShadowToast.getTextOfLatestToast());

        EditShopActivity again = open("11", "1");
        assertEquals("Buffets and banquets", text(again, R.id.txt_company_description));
        assertTrue(service(again, 1).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio2)).isChecked());
        assertEquals("Kochi", text(again, R.id.tv_map));
    }

    @Test
    public void tickedServicesFollowTheRowsWhenTappedAndScrolled() {
        EditShopActivity activity = open("11", "1");
        RecyclerView list = activity.findViewById(R.id.rv_sevices);
        // Tapping the label in row 1 toggles that service just as its checkbox would. Unticking
        // row 0 afterwards leaves only service id 2 in jArray_services.
        list.getChildAt(1).findViewById(R.id.tv_category).performClick();
        service(activity, 0).performClick();
        assertEquals("[\"2\"]", activity.jArray_services.toString());

        // One row shows at a time and none is kept aside, so scrolled rows come back through the
        // pool as they do in a long list.
        list.setItemViewCacheSize(0);
        // Sizing the list to one row's height in a 480-pixel-wide box keeps a single child laid
        // out at a time.
        int row = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, row);
        list.scrollBy(0, 2 * row);
        list.scrollBy(0, -2 * row);
        // Back at the top, the only child is position 0, which was unticked. It must show unticked
        // even if its view was recycled from a ticked row.
        assertFalse(service(activity, 0).isChecked());
        // One row down, the only child is position 1, the ticked service, and the selected ids are
        // unchanged by all the scrolling.
        list.scrollBy(0, row);
        assertTrue(service(activity, 0).isChecked());
        assertEquals("[\"2\"]", activity.jArray_services.toString());
    }

    @Test
    public void saveReportsTheFirstFailingCheck() {
        EditShopActivity activity = open("11", "1");
        type(activity, R.id.txt_company_name, "");
        type(activity, R.id.txt_company_description, "");
        click(activity, "Save");
        // Save checks the fields in a fixed order and stops at the first failure, so with both
        // name and description empty only the name gets an error.
        assertEquals("Please enter company name", ((EditText) activity.findViewById(R.id.txt_company_name)).getError());
        assertNull(((EditText) activity.findViewById(R.id.txt_company_description)).getError());

        type(activity, R.id.txt_company_name, "Ravi Caterers");
        click(activity, "Save");
        assertEquals("Please enter company description",
                ((EditText) activity.findViewById(R.id.txt_company_description)).getError());

        type(activity, R.id.txt_company_description, "Catering");
        type(activity, R.id.txt_phone, "");
        click(activity, "Save");
        assertEquals("Please enter phone number", ((EditText) activity.findViewById(R.id.txt_phone)).getError());
        // Nine digits fails a separate validity check with a different message from the empty
        // case; the trailing space in the expected text is part of that message.
        type(activity, R.id.txt_phone, "987650001");
        click(activity, "Save");
        assertEquals("Please enter valid phone number ", ((EditText) activity.findViewById(R.id.txt_phone)).getError());

        type(activity, R.id.txt_phone, "9876500011");
        // Unticking the only ticked service leaves none, which save reports as a toast rather than
        // a field error.
        service(activity, 0).performClick();
        click(activity, "Save");
        assertEquals("Please add services", ShadowToast.getTextOfLatestToast());
        // A fresh open still shows the original description, so none of the rejected saves reached
        // the server.
        assertEquals("Wedding and party catering", text(open("11", "1"), R.id.txt_company_description));
    }

    @Test
    public void switchOpensAndClosesTheShop() {
        EditShopActivity activity = open("11", "1");
        // The switch sends the status change at once, without Save, and a fresh open reads it back
        // unchecked.
        activity.findViewById(R.id.switch1).performClick();
        AppHost.idle();
        assertEquals("Your shop is closed", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) open("11", "1").findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void deleteRemovesTheShopAndClearsTheLocationKeys() {
        // A shopaddress value is seeded so the test can see delete clear it.
        baseClass.setSharedPreferance(RuntimeEnvironment.getApplication(), "shopaddress", "4 Beach Road");
        // Shop 12 with register status 0 hides the open/close row and shows the delete control.
        EditShopActivity activity = open("12", "0");
        assertEquals(View.GONE, activity.findViewById(R.id.lin_shopStatus).getVisibility());
        activity.findViewById(R.id.iv_delete).performClick();
        AppHost.idle();
        assertEquals("Shop deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The "unset" default tells a key written as empty apart from a key that is absent; delete
        // leaves it as the empty string.
        assertEquals("", baseClass.getSharedPreferance(activity, "shopaddress", "unset"));
        ViewPaymentShops shops = AppHost.launch(ViewPaymentShops.class, new Intent());
        // The vendor's shop list now shows one row, confirming that the server removed shop 12.
        assertEquals(1, ((RecyclerView) shops.findViewById(R.id.rv_shops)).getChildCount());
    }

    @Test
    public void nextNeedsAnImageAndASavedService() {
        // Shop 12 has no images, so Next stops at the image check. Shop 11 has an image and saved
        // services, so Next opens registration payment carrying the same shop_id.
        EditShopActivity bare = open("12", "0");
        click(bare, "Next");
        assertEquals("Please add shop images", ShadowToast.getTextOfLatestToast());

        EditShopActivity ready = open("11", "0");
        click(ready, "Next");
        Intent opened = shadowOf(ready).getNextStartedActivity();
        assertEquals(RegistrationPaymentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("11", opened.getStringExtra("shop_id"));
    }

    /**
     * Opens the time picker from the given label, sets the time, confirms with the positive button
     * and returns the label's new text.
     */
    static String pickTime(EditShopActivity activity, int label, int hour, int minute) {
        activity.findViewById(label).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(activity, label);
    }

    @Test
    public void workingHoursSnapToFiveMinutes() {
        EditShopActivity activity = open("11", "1");
        // The labels use a 12-hour clock with a zero-padded hour, and the picked minute is moved
        // to a five-minute step: 14:11 shows as 02:15 PM and 9:07 as 09:05 AM.
        assertEquals("02:15 PM", pickTime(activity, R.id.tv_working_hours, 14, 11));
        assertEquals("09:05 AM", pickTime(activity, R.id.tv_working_hours1, 9, 7));
    }

    @Test
    public void leavingTheEmailFieldChecksIt() {
        EditShopActivity activity = open("11", "1");
        EditText email = activity.findViewById(R.id.txt_mail_id);
        email.setText("shop@ravi");
        // The listener is called directly with hasFocus false, as happens when leaving the field;
        // that is when the address is checked.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertEquals("Please enter valid email", email.getError());
        // The error is cleared by hand first, so a null afterwards shows that the valid address
        // sets no error rather than merely keeping an old one.
        email.setError(null);
        email.setText("shop@ravi.example");
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertNull(email.getError());
    }
}
