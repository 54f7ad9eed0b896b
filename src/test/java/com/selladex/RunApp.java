package com.selladex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selladex.utils.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on its host (Robolectric), as the README says; not part of the test command. The
 * stand-in API server runs on the data file -Ddata (stubs/sample-data.json unless given), the
 * launcher activity opens, and with -Dmobile the number is typed and "Sign in" tapped. It prints
 * what the screen it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        AppHost.start(System.getProperty("data", "stubs/sample-data.json"));
        try {
            Activity screen = AppHost.launch(LoginActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            String mobile = System.getProperty("mobile");
            if (mobile != null) {
                ((EditText) screen.findViewById(R.id.txt_mobile)).setText(mobile);
                AppHost.withText(screen.getWindow().getDecorView(), "Sign in").performClick();
                AppHost.idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    screen = AppHost.launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
                }
            }
            List<String> texts = new ArrayList<>();
            AppHost.texts(screen.getWindow().getDecorView(), texts);
            System.out.println("== Screen: " + screen.getClass().getSimpleName());
            for (String text : texts) {
                System.out.println("   " + text);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== Message: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            AppHost.stop();
        }
    }
}
