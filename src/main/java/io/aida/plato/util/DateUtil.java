/*
 * Returns the current wall-clock time as whole seconds since the Unix epoch, dropping the
 * milliseconds.
 */
package io.aida.plato.util;

public final class DateUtil {
    private DateUtil() {
    }

    public static Long secondsSinceEpoch() {
        return System.currentTimeMillis() / 1000L;
    }
}
