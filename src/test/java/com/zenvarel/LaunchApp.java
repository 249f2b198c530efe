package com.zenvarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * The README's launch command: starts the app from SplashScreen against the server at
 * 127.0.0.1:${server.port} (default 8069), signs in as ${email}/${password} and walks the drawer,
 * saving a PNG of each screen it reaches under screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private int count = 0;

    @Test
    public void launch() throws Exception {
        // Native graphics first used on an image pool thread aborts the VM (its JNI class cache), so use it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.save("server_ip", "127.0.0.1");
        pref.save("server_port", System.getProperty("server.port", "8069"));
        pref.save("server_db", "zenvarel");
        pref.save("isServer", true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shot(splash, "splash");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LoginActivity login = AppRun.next(splash, LoginActivity.class);
        shot(login, "login");
        AppRun.logIn(login, System.getProperty("email", AppRun.EMAIL), System.getProperty("password", AppRun.PASSWORD));
        MainActivity main = AppRun.next(login, MainActivity.class);
        shot(main, "home");
        int[] items = {R.id.nav_my_model, R.id.nav_search_by_part_no, R.id.nav_association,
                R.id.nav_directsearch, R.id.nav_blog, R.id.nav_my_cart, R.id.nav_order_history};
        for (int id : items) {
            AppRun.open(main, id);
            shot(main, main.getResources().getResourceEntryName(id));
        }
    }

    /** Lets the screen load for a second, then draws it into screens/NN-name.png. */
    private void shot(Activity activity, String name) throws Exception {
        long end = System.currentTimeMillis() + 1000;
        AppRun.waitUntil(() -> System.currentTimeMillis() > end);
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
