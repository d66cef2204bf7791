package com.bravavik.android;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Gives image content back as its stream, as Android's URLConnection.getContent does (the JVM's
 * desktop module hands an AWT image source instead), for the tests and the example run.
 */
public class StreamContentHandlers implements ContentHandlerFactory {
    private static boolean installed;

    /** Sets this factory for the JVM, once. */
    public static synchronized void install() {
        if (!installed) {
            try {
                URLConnection.setContentHandlerFactory(new StreamContentHandlers());
            } catch (Error alreadySet) {
                // another sandbox's copy of this class set it
            }
            installed = true;
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        if (!mimetype.startsWith("image/")) {
            return null;
        }
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
