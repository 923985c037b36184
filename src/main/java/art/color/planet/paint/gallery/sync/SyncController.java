/*
 * Wraps a CountryConfigRequest so that the listener set through setListener receives its
 * ProgressData result. The callback reads the listener field only when a result arrives, so the
 * listener can be set before or after start.
 */
package art.color.planet.paint.gallery.sync;

import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.network.CountryConfigRequest;
import art.color.planet.paint.utils.ResultCallback;

public class SyncController {
    private CountryConfigRequest loader = new CountryConfigRequest(
            new ResultCallback<ProgressData>() {
                @Override
                public void onResult(boolean isSuccess, boolean cache,
                                     ProgressData data) {
                    // With no listener set, the result is dropped; the cache flag from the request
                    // is never passed on.
                    if (listener != null) {
                        listener.onResult(isSuccess, data);
                    }
                }
            });

    public static interface ResultListener {
        public void onResult(boolean isSuccess, ProgressData data);
    }

    private ResultListener listener;

    public void start() {
        loader.execute();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
