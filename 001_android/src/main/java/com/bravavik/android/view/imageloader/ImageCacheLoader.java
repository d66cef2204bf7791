/*
 * Loads bitmaps for image URLs through a disk cache and extends CachedImageLoader. decodeFile
 * hands the URL to normalizeUrl, which first tries loadFromDisk at the path hashToPath gives. On a
 * miss it fetches the image from the network, decodes it and writes it back through saveToDisk.
 * toFilePath instead streams the raw bytes of a URL straight to that path and returns the path.
 * Each method first checks PatchProxy and returns its result when the call is reported as
 * supported.
 */
package com.bravavik.android.view.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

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

public class ImageCacheLoader extends CachedImageLoader {
    public static ChangeQuickRedirect changeQuickRedirect;



    @Override
    public Bitmap decodeFile(String filePath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{filePath}, this, changeQuickRedirect, false, 2347, new java.lang.Class[]{String.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        return normalizeUrl(filePath);
    }

    @Override
    public Bitmap loadFromDisk(String filePath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{filePath}, this, changeQuickRedirect, false, 2348, new java.lang.Class[]{String.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // Decodes only when isEmptyUrl accepts the path, the directory check passes and the file
        // is present. A missing directory is created and that call returns null, as does any other
        // miss.
        if (!isEmptyUrl(filePath) && !isEmptyUrl("")) {
            File cacheDir = new File("");
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            } else {
                File bitmapFile = new File(filePath);
                if (!isEmptyUrl(filePath) && bitmapFile != null && bitmapFile.exists()) {
                    return BitmapFactory.decodeFile(filePath);
                }
            }
        }
        return null;
    }

    @Override
    public void saveToDisk(Bitmap bitmap, String filePath, String fileName) {
        if (PatchProxy.proxy(new Object[]{bitmap, filePath, fileName}, this, changeQuickRedirect, false, 2349, new java.lang.Class[]{Bitmap.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null bitmap, such as the result of a failed download, writes nothing.
        if (bitmap == null || isEmptyUrl(filePath) || isEmptyUrl("")) {
            return;
        }
        File cacheDir = new File("");
        if (!cacheDir.exists() || !cacheDir.isDirectory()) cacheDir.mkdirs();
        if (filePath != null && filePath.length() > 0) {
            File fileAction = new File(filePath);
            FileOutputStream fos = null;
            // Any earlier file at the path is deleted first, so the new image replaces it.
            fileAction.delete();
            try {
                fos = new FileOutputStream(fileAction);
                // The format follows the path: a path containing ".png" is written as PNG, and
                // anything else as JPEG at quality 100.
                if (filePath.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } catch (FileNotFoundException e) {

            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e1) {

                }
            }
        }
    }

    public Bitmap normalizeUrl(String imageUrl) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageUrl}, this, changeQuickRedirect, false, 2350, new java.lang.Class[]{String.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }
        // The disk copy is tried first, and the network is used only on a miss.
        Bitmap bitmap = loadFromDisk(hashToPath(imageUrl));
        if (bitmap != null) {
            return bitmap;
        } else {
            bitmap = null;
            try {
                URL aURL = new URL(imageUrl);
                // The content is cast to InputStream. Any failure, including a failed cast, is
                // caught and printed, leaving bitmap null.
                Object aUrlContent = aURL.getContent();
                InputStream aInputContent = (InputStream) aUrlContent;
                try {
                    bitmap = BitmapFactory.decodeStream(aInputContent);
                } finally {
                    // The stream is closed even when decoding throws.
                    if (aInputContent != null) aInputContent.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // saveToDisk is called even after a failed download; it returns at once for a null
            // bitmap.
            if (imageUrl.contains(".png")) {
                saveToDisk(bitmap, hashToPath(imageUrl), ".png");
            } else {
                saveToDisk(bitmap, hashToPath(imageUrl), ".jpg");
            }

            // Returns null when both the disk and the network fail.
            return bitmap;
        }
    }

    @Override
    public String toFilePath(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 2351, new java.lang.Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The destination is the path hashToPath derives from the URL, the same path normalizeUrl
        // reads.
        String filePath = hashToPath(url);
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        try {
            File cacheDir = new File("");
            if (!cacheDir.exists() || !cacheDir.isDirectory()) cacheDir.mkdirs();

            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            // Bytes are copied one at a time through 8 KB buffers on both sides, so each read and
            // write is served from memory.
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(new FileOutputStream(filePath), 8 * 1024);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is disconnected, and the output is flushed and closed, on every path.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }
}
