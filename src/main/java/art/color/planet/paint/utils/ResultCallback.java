/*
 * Callback that reports success, whether the item exists, and a typed result.
 */
package art.color.planet.paint.utils;

public interface ResultCallback<T> {
    void onResult(boolean success, boolean exist, T result);
}
