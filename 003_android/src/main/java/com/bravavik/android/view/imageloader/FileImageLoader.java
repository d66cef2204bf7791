/*
 * Supplies the file and network steps that ImageLoader leaves to subclasses. loadBitmap looks in
 * loadFromFile under the name from cacheFileName, and on a miss downloads and decodes the image
 * through URL.openStream before handing the result to saveBitmap. fetchBitmap and
 * fetchScaledBitmap both go through loadBitmap; the scaled variant resizes the decoded bitmap
 * afterwards. downloadFile streams raw bytes from an HttpURLConnection to the cache file name and
 * returns that path, or null on an IOException.
 */
package com.bravavik.android.view.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravavik.android.base.util.crash.CrashHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileImageLoader extends ImageLoader {

    @Override
    protected Bitmap fetchBitmap(String url) {
        return loadBitmap(url);
    }

    @Override
    protected Bitmap fetchScaledBitmap(String url, int width, int height) {
        Bitmap bitmap = loadBitmap(url);
        // Non-positive sizes skip scaling and return the full bitmap; with 300 and 200,
        // createScaledBitmap returns a filtered 300x200 copy.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    protected Bitmap loadFromFile(String imagePath) {
        if (isEmptyPath(imagePath) || isEmptyPath("")) {
            return null;
        }

        File cacheDir = new File("");
        // Ensure cache directory exists
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File imageFile = new File(imagePath);
            if (isEmptyPath(imagePath) || imageFile == null || !imageFile.exists()) {
                return null;
            }
            // decodeFile returns null when the file cannot be decoded, which callers treat as a
            // miss.
            return BitmapFactory.decodeFile(imagePath);
        } else {
            cacheDir.mkdirs();
        }

        return null;
    }

    @Override
    protected void saveBitmap(Bitmap bitmap, String fileName, String fileExt) {
        if (bitmap == null || isEmptyPath(fileName) || isEmptyPath("")) {
            return;
        }
        File cacheDir = new File("");
        // Ensure cache directory exists
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        if (fileName == null || fileName.length() <= 0) {
            return;
        }
        // Any file already at this name is deleted first, so the new image replaces it.
        File file = new File(fileName);
        file.delete();
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            // The format is chosen from fileName: a name containing .png is written as PNG, any
            // other name as JPEG at quality 100.
            if (fileName.contains(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            // Only a failure to open the file is caught here; the finally block closes the stream
            // either way.
            CrashHandler.reportCachedError(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    CrashHandler.reportCachedError(e);
                }
            }
        }
    }

    /**
     * Checks the file cache first. On a miss, the URL is fetched with URL.openStream and decoded,
     * and the result is passed to saveBitmap. A null bitmap makes saveBitmap return early.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = loadFromFile(cacheFileName(url));
        if (bitmap != null) {
            return bitmap;
        }
        try {

            // A malformed URL, a network error or a decode failure leaves bitmap null; exceptions
            // are reported and swallowed, so callers see only the null result.
            URL imageUrl = new URL(url);

            // try-with-resources closes the stream even if decoding throws.
            try (InputStream is = imageUrl.openStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (MalformedURLException exUrl) {
            CrashHandler.reportCachedError(exUrl);
            exUrl.printStackTrace();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        // The type hint comes from the URL text: a URL containing .png passes .png, and any other
        // passes .jpg.
        if (url.contains(".png")) {
            saveBitmap(bitmap, cacheFileName(url), ".png");
        } else {
            saveBitmap(bitmap, cacheFileName(url), ".jpg");
        }

        return bitmap;
    }

    @Override
    protected String downloadFile(String fileUrl) {
        // The output path is the same name loadBitmap caches under, since both come from
        // cacheFileName for the URL.
        String outputPath = cacheFileName(fileUrl);
        HttpURLConnection urlConnection = null;
        BufferedInputStream in;
        BufferedOutputStream out = null;
        try {
            // Ensure cache directory exists
            File cacheDir = new File("");
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }

            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            in = new BufferedInputStream(urlConnection.getInputStream(),
                    8192);
            // Bytes are copied one at a time, but both sides are buffered in 8 KB blocks, so most
            // reads and writes stay in memory.
            out = new BufferedOutputStream(new FileOutputStream(outputPath),
                    8192);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } catch (IOException e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            // Any IOException, whether on connect, read or write, yields null instead of a path.
            return null;
        } finally {
            // The connection is released, and the output is flushed and closed by close, on every
            // path including the error return.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }
        }

        return outputPath;
    }
}
