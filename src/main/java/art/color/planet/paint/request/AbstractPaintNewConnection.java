/*
 * Base for paint-data requests that stores a base version code for subclasses and forwards each
 * finished result to an optional callback.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.utils.FetchCallback;

public abstract class AbstractPaintNewConnection extends BaseConnection<PaintRequestData> {

    /**
     * Version code set once by the constructor; nothing in this class reads it, so subclasses use
     * it when building their request.
     */
    protected long baseVersionCode;

    private FetchCallback<PaintRequestData> callback;

    public AbstractPaintNewConnection(long baseVersionCode, FetchCallback<PaintRequestData> callback) {
        this.baseVersionCode = baseVersionCode;
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void startSync() {
        super.startSync();
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable PaintRequestData data) {
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }

}
