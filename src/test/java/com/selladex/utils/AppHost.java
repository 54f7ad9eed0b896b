package com.selladex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import apiserver.ApiServer;
import okhttp3.Dispatcher;

/**
 * The host's part under Robolectric, as a device gives it: the stand-in API server on a data file,
 * the app's HTTPS sent to it through the JVM proxy setting and its key trusted, Retrofit's answers
 * delivered on the main looper after the current step, as on a device, and Picasso's provider created.
 */
public final class AppHost {
    public static ApiServer server;

    private AppHost() {
    }

    public static void start(String dataFile) throws Exception {
        server = new ApiServer(dataFile);
        int port = server.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Picasso's client, made later, trusts the server's key from here; the app's client may be
        // older, so it is given a trust manager for the key itself.
        System.setProperty("javax.net.ssl.trustStore", ApiServer.keyStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(ApiServer.keys());
        X509TrustManager manager = (X509TrustManager) trust.getTrustManagers()[0];
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{manager}, null);
        // Retrofit takes its platform from the VM's name, once: as on a device, its answers then
        // go to the main looper's Handler, where an exception in a callback ends the app.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, BaseClass.class.getClassLoader());
        System.setProperty("java.vm.name", vm);
        BaseClass.client = BaseClass.client.newBuilder().sslSocketFactory(tls.getSocketFactory(), manager)
                .dispatcher(new Dispatcher(new MainLooperExecutor())).build();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static void stop() {
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Runs what is posted to the main looper, the app's HTTP calls and their answers included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the host does, and lets its requests answer. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The views below root that show text, with their text, in screen order. */
    public static void texts(View root, List<String> into) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            into.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    /** The text of the view with this id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first visible view below root that shows exactly this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts each call to the main looper, where a device delivers Retrofit's answers. */
    static class MainLooperExecutor extends AbstractExecutorService {
        final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            main.post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }
}
