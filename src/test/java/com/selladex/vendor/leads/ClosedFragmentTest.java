/*
 * Checks the closed-leads fragment and its base fragment under Robolectric. Each test starts
 * AppHost with the sample data and stores an auth token in shared preferences. show then attaches
 * a fragment to a fresh activity and idles AppHost, so the fragment's request has been answered
 * before any assertion runs. The stored token decides the outcome: the lead list comes back, the
 * server answers with an error, or, with AppHost's server stopped, the connection fails. One test
 * removes the fragment before idling to check that a late answer has no effect.
 */
package com.selladex.vendor.leads;

import static com.selladex.utils.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selladex.R;
import com.selladex.utils.AppHost;
import com.selladex.utils.BaseClass;
import com.selladex.utils.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClosedFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start("stubs/sample-data.json");
        // The stored auth value tells the server which vendor is asking; tests that need a
        // different vendor overwrite it after setUp.
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "auth-ravi-1");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Hosts the fragment in android.R.id.content of a newly set-up activity. commitNow attaches
     * its view synchronously, and AppHost.idle then lets the pending request finish and deliver,
     * so callers see a filled view. Returns the same fragment so the call can be chained.
     */
    static <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.idle();
        return fragment;
    }

    @Test
    public void closedLeadsOfTheVendorsShopsAreListed() {
        RecyclerView list = show(new ClosedFragment()).getView().findViewById(R.id.rv_closed);
        // This vendor has two closed leads. The first row is a completed lead and the second is
        // not, which the status icons below tell apart.
        assertEquals(2, list.getChildCount());
        View completed = list.getChildAt(0);
        assertEquals("Anita Menon", text(completed, R.id.tv_name));
        assertEquals("9000000001", text(completed, R.id.tv_phone));
        assertEquals("Kochi", text(completed, R.id.tv_location));
        assertEquals("Wedding", text(completed, R.id.tv_event));
        assertEquals("11:00 AM", text(completed, R.id.tv_time));
        assertEquals("14-02-2026", text(completed, R.id.tv_date));
        assertEquals("Lunch for 200 guests", text(completed, R.id.tv_description));
        assertEquals("Catering", text(completed, R.id.tv_service));
        ImageView tick = completed.findViewById(R.id.img_status);
        // getCreatedFromResId reports which drawable resource the ImageView was given, so the
        // check compares resources rather than pixels: tick for the first row and cross for the
        // second.
        assertEquals(R.drawable.tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
        ImageView cross = list.getChildAt(1).findViewById(R.id.img_status);
        assertEquals(R.drawable.cross, shadowOf(cross.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void errorsAreToldAndNothingIsListed() {
        // With an unknown token the server answers with an error. The fragment shows a generic
        // toast and leaves the list without an adapter.
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "nobody");
        ClosedFragment fragment = show(new ClosedFragment());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) fragment.getView().findViewById(R.id.rv_closed)).getAdapter());

        // Stopping the server turns the next request into a connection failure. The token is reset
        // to a known vendor so that only the network fault differs from the first case.
        AppHost.server.stop();
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "auth-ravi-1");
        fragment = show(new ClosedFragment());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertNull(((RecyclerView) fragment.getView().findViewById(R.id.rv_closed)).getAdapter());
    }

    @Test
    public void anAnswerAfterTheFragmentLeftIsDropped() {
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "auth", "nobody");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ClosedFragment fragment = new ClosedFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment is removed before AppHost.idle delivers the answer, so the test checks that
        // the callback shows no toast once the fragment has gone.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        AppHost.idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void baseFragmentShowsItsLayoutAndLeavesBackToTheActivity() {
        BaseFragment fragment = show(new BaseFragment());
        assertNotNull(fragment.getView());
        assertTrue(fragment.getView() instanceof FrameLayout);
        // A false result means the fragment does not consume the back press and leaves it to the
        // activity.
        assertFalse(fragment.onBackPressed());
    }
}
