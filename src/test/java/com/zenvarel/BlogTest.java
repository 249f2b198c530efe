/*
 * Signs in, opens the blog from the drawer and checks the two rows the server returns: title,
 * date, subtitle and a loaded bitmap. It then taps the first row, checks that the post page loads
 * /blog/2 from the port written to the app's settings, and checks that the page's back button
 * returns to the same blog fragment with its list still filled.
 */
package com.zenvarel;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import static com.zenvarel.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlogTest extends AppRun {
    @Test
    public void blogListOpensThePostPage() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        open(main, R.id.nav_blog);
        waitUntil(() -> shown(main) instanceof BlogFragment);
        Fragment blog = shown(main);
        ListView list = (ListView) blog.getView().findViewById(R.id.listview);
        // Rows appear only after the list's load finishes, so reading getChildAt(0) before this
        // wait could hit an empty list.
        waitUntil(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("When to change your oil filter", text(first, R.id.txtname));
        assertEquals("2024-06-18 14:30:00", text(first, R.id.txt_date));
        assertEquals("A short maintenance checklist", text(first, R.id.txt_subtitle));
        waitUntil(() -> ((ImageView) first.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        shadowOf(list).performItemClick(0);
        // next() asserts that the started intent names BlogActivity before building it, so a wrong
        // target fails here rather than at the URL check.
        BlogActivity page = next(main, BlogActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/blog/2", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.img_back).performClick();
        assertTrue(page.isFinishing());
        // A condition that is already true just idles the main looper once, so the finish and any
        // fragment changes are applied before the container is checked.
        waitUntil(() -> true);
        assertSame(blog, shown(main));
        // assertSame together with the count shows the blog screen was kept, not rebuilt or
        // reloaded empty, after the page closed.
        assertEquals(2, list.getCount());
    }
}
