/*
 * Turns a file's bytes or a bitmap into Base64 text.
 */
package com.zenvarel.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppFileUtils {
    public String loadFileToString(File filePath) throws IOException  {
        InputStream inputStream = new FileInputStream(filePath);

        // The buffer is sized from the file length read up front, so the loop fills exactly that
        // many bytes.
        byte[] buffer = new byte[(int)filePath.length()];
        int offset = 0;
        int numRead = 0;

        // read may return fewer bytes than asked. The loop keeps reading at the new offset until
        // the buffer is full or read returns -1 at end of file.
        while (offset < buffer.length && (numRead=inputStream.read(buffer, offset, buffer.length-offset)) >= 0) {
            offset += numRead;
        }

        // A file that turns out shorter than its reported length ends in an IOException instead of
        // a partial result.
        if (offset < buffer.length) {
            throw new IOException("Could not completely read file " + filePath.getName());
        }
        inputStream.close();
        // Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }


    public String loadBitmapToString(File filePath, Bitmap bitmap)  {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as PNG, which is lossless, so the quality value 100 has no
        // effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();



        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
