package net.jalvovia;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public final class IoUtils {

    /**
     * Closes quietly: a null stream is skipped and a failing close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
