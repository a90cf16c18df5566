/*
 * Closes streams and descriptors in finally blocks without letting a null argument or a failing
 * close escape.
 */
package stream;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

    /**
     * Closes the closeable if it is not null; an IOException on close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
