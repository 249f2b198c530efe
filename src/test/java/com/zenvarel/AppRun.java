package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarel.utils.SharedPref;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a user does: from SplashScreen, against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's own server setting, as the settings screen writes it, points at the stand-in. */
    @Before
    public void pointAtServer() {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.save("server_ip", "127.0.0.1");
        pref.save("server_port", "" + server.getPort());
        pref.save("server_db", "zenvarel");
        pref.save("isServer", true);
    }

    /** Runs the main looper until the condition holds, while AsyncTasks finish on their threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets a frame pass, then waits until the app's tasks have finished and their results are shown. */
    public static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the activity that `from` starts, checks its class and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    public static LoginActivity start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash, LoginActivity.class);
    }

    /** Types the email and password into the login screen and taps Login. */
    public static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.etEmail, email, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    public static MainActivity signIn(String email, String password) {
        LoginActivity login = start();
        logIn(login, email, password);
        return next(login, MainActivity.class);
    }

    /** Types into fields: id, text, id, text... */
    public static void type(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a drawer item. */
    public static void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> true);
    }

    /** The screen on top in the main screen's container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls row pos of the list into view and taps it. */
    public static void tap(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }
}
