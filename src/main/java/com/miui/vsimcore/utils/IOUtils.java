package com.miui.vsimcore.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Null is skipped and an IOException from close is dropped.
     */
    public static void closeQuietley(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
