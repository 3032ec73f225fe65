/*
 * Stand-in for the vendor framework's miui.io.IoUtils: closeQuietly only.
 */
package miui.io;

public class IoUtils {

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored, as the name says
            }
        }
    }
}
