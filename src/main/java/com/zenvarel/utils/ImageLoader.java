/*
 * Serves images from three levels: a shared LruCache of decoded bitmaps, then one file per URL
 * under the app's files/images folder, and finally an HTTP download. The into path keys the memory
 * cache by URL and target size and decodes on the thread pool. It uses the static wanted map to
 * drop results for views that have since asked for another URL. fetch and decode are also shared
 * by the blocking load.
 */
package com.zenvarel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL with a memory cache and a disk copy under files/images (kept for offline use),
 * and decodes the Base64 profile picture.
 */
public class ImageLoader {
    /**
     * Capacity is an eighth of the heap limit in kilobytes, matching sizeOf: with a 256 MB limit
     * the cache holds about 32768 KB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
    // The URL each view should show last, so a recycled row never gets an older image.
    private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    /**
     * Shows a Base64 encoded picture; empty or undecodable text leaves the view as it is.
     */
    public void load(Context context, ImageView iv, String base64) {
        if (iv == null || base64 == null || base64.trim().length() == 0) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking: the full-size image from its disk copy, downloading it first when missing. Null on failure.
     */
    public Bitmap load(Context context, String url) {
        // This may download on the calling thread, so it belongs off the main thread; width and
        // height 0 mean no downsampling.
        File file = fetch(context, url);
        return file == null ? null : decode(file, 0, 0);
    }

    /** Shows the image decoded at about the view's size. */
    public void loadUrlResultCache(Context context, ImageView iv, String url) {
        into(context, iv, url, true);
    }

    /** Shows the image decoded at its full size. */
    public void loadUrlResultSource(Context context, ImageView iv, String url) {
        into(context, iv, url, false);
    }

    public void brndimageload(Context context, ImageView iv, String url) {
        into(context, iv, url, true);
    }

    private void into(Context context, final ImageView iv, final String url, boolean scaled) {
        if (iv == null) {
            return;
        }
        // The new URL is recorded before any early return, so even an empty URL stops an earlier
        // pending load from landing in this view.
        String previous = wanted.put(iv, url);
        if (url == null || url.trim().length() == 0) {
            return;
        }
        // A view not yet laid out reports 0, which decodes at full size and shares the "@0x0"
        // cache entry of the full-size path.
        final int w = scaled ? iv.getWidth() : 0;
        final int h = scaled ? iv.getHeight() : 0;
        final String key = url + "@" + w + "x" + h;
        Bitmap cached = memory.get(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        // Only a change of URL clears the old picture; asking again for the same URL keeps it
        // visible while loading.
        if (previous != null && !previous.equals(url)) {
            iv.setImageDrawable(null);
        }
        final Context app = (context != null ? context : iv.getContext()).getApplicationContext();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File file = fetch(app, url);
                return file == null ? null : decode(file, w, h);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached even when the view has moved on, so the next request for
                // that URL and size is served at once.
                memory.put(key, bitmap);
                if (url.equals(wanted.get(iv))) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The disk copy of url, downloaded when not present yet. */
    private static File fetch(Context context, String url) {
        if (context == null || url == null || url.trim().length() == 0) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "images");
        File file = new File(dir, name(url));
        // A non-empty file counts as complete; length is 0 for a missing file, so this check also
        // covers the first request.
        if (file.length() > 0) {
            return file;
        }
        HttpURLConnection con = null;
        File tmp = null;
        try {
            dir.mkdirs();
            con = (HttpURLConnection) new URL(url.trim()).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The download is written to a temp file in the same folder and renamed at the end, so
            // an interrupted download never leaves a partial file under the final name.
            tmp = File.createTempFile("img", ".part", dir);
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // If the rename fails, null is returned and the caller shows nothing.
            return tmp.renameTo(file) ? file : null;
        } catch (Exception e) {
            if (tmp != null) {
                tmp.delete();
            }
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = 1;
            // The sample size doubles while both halved sides still reach the target: a 1000x800
            // file for a 200x150 view gives sample 4 and decodes at 250x200.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String name(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // The file name is the 32-hex-digit MD5 of the trimmed URL, so URLs that differ only
            // in outer spaces share one file; the hash code is the fallback.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.trim().getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
