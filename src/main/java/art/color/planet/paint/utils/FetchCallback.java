/*
 * Callback that receives a fetch result with success and completion flags.
 */
package art.color.planet.paint.utils;

public interface FetchCallback<T> {
    void finish(boolean success, boolean complete, T object);
}
