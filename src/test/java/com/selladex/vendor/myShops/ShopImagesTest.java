/*
 * Covers shop images and the logo on the edit screen, with native graphics so bitmaps are really
 * encoded and decoded. pickAndCrop plays the whole flow: the tap starts a chooser for a result,
 * and a 400x300 PNG is registered at a content URI and returned as the pick. The crop activity the
 * screen then starts is built, its Crop button is pressed, and its result is fed back before
 * AppHost idles. served fetches what the server holds so image sizes can be checked after upload.
 * Camera and storage permissions are granted up front so the tap goes straight to the chooser.
 */
package com.selladex.vendor.myShops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopImagesTest {
    /**
     * The content URI that the chooser result points to; pickAndCrop registers the PNG bytes under
     * it.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    @Before
    public void setUp() throws Exception {
        AppHost.start("stubs/sample-data.json");
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "auth-ravi-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Taps the view, picks a 400x300 image in the chooser and crops it on the crop screen. */
    static void pickAndCrop(EditShopActivity activity, View tapped) {
        tapped.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the PNG bytes under PICKED lets the screen open the picked image through its
        // content resolver, as it would on a device.
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PICKED));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        AppHost.withText(screen.getWindow().getDecorView(), "Crop").performClick();
        // The crop activity's own result code and data are passed back unchanged, so the screen
        // receives whatever the crop screen set.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.idle();
    }

    /** The image the stand-in server serves at url, fetched as the app's images are. */
    static Bitmap served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            byte[] bytes = response.body().bytes();
            // decodeByteArray returns null for bytes that are not an image, which then fails the
            // caller's size checks.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    static EditShopActivity open() {
        return AppHost.launch(EditShopActivity.class,
                new Intent().putExtra("shop_id", "11").putExtra("register_status", "1"));
    }

    @Test
    public void addedImageIsUploadedSquareAndListed() throws Exception {
        EditShopActivity activity = open();
        pickAndCrop(activity, AppHost.withText(activity.getWindow().getDecorView(), "Add image"));
        assertEquals("Image added", ShadowToast.getTextOfLatestToast());
        // The shop starts with one image, so the upload makes two and the new image is at index 1.
        assertEquals(2, activity.shopImageModelList.size());
        Bitmap uploaded = served(activity.shopImageModelList.get(1).getImage());
        // The 400x300 pick arrives on the server as 200x200: the crop is square and scaled to 200
        // pixels a side.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        assertEquals(2, ((RecyclerView) open().findViewById(R.id.rv_images)).getAdapter().getItemCount());
    }

    @Test
    public void aNewShopGoesOnToPaymentOnlyOnceItsServicesAreSaved() {
        EditShopActivity added = EditShopTest.open("12", "0");
        pickAndCrop(added, AppHost.withText(added.getWindow().getDecorView(), "Add image"));
        // Switching to an expired token after the image is added makes the next save fail on the
        // server, so no service is stored for shop 12.
        new BaseClass().setSharedPreferance(added, "auth", "auth-expired");
        EditShopActivity refused = EditShopTest.open("12", "0");
        EditShopTest.service(refused, 1).performClick();
        EditShopTest.click(refused, "Save");
        assertEquals("Shop not found for this vendor", ShadowToast.getTextOfLatestToast());
        // Clearing the started activities ensures the null check below concerns the Next press
        // alone.
        shadowOf(refused).clearNextStartedActivities();
        EditShopTest.click(refused, "Next");
        // Next refuses while the server holds no services for the shop, even though a service is
        // ticked on screen and an image exists.
        assertEquals("Please add services to shop", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        new BaseClass().setSharedPreferance(added, "auth", "auth-ravi-1");
        // With the valid token restored, save succeeds and Next starts an activity.
        EditShopActivity saved = EditShopTest.open("12", "0");
        EditShopTest.service(saved, 1).performClick();
        EditShopTest.click(saved, "Save");
        EditShopTest.click(saved, "Next");
        assertNotNull(shadowOf(saved).getNextStartedActivity());
    }

    @Test
    public void deletedImageLeavesTheList() {
        EditShopActivity activity = open();
        RecyclerView images = activity.findViewById(R.id.rv_images);
        // Shop 11 has a single image. Deleting it empties the adapter at once, and a fresh open
        // confirms the server no longer lists it.
        images.getChildAt(0).findViewById(R.id.iv_delete_image).performClick();
        AppHost.idle();
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, images.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) open().findViewById(R.id.rv_images)).getAdapter().getItemCount());
    }

    @Test
    public void newLogoIsShownAndSentWithTheNextSave() throws Exception {
        EditShopActivity activity = open();
        ImageView logo = activity.findViewById(R.id.iv_logo);
        pickAndCrop(activity, logo);
        assertNotNull(logo.getDrawable());

        // The picked logo is not uploaded on its own; it goes with the next Save and is then
        // served at the shop's logo address below.
        AppHost.withText(activity.getWindow().getDecorView(), "Save").performClick();
        AppHost.idle();
        assertEquals("Shop details updated", ShadowToast.getTextOfLatestToast());
        Bitmap saved = served("https://shops.example/active/uploads/logo_11.png");
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }
}
