/*
 * Requests the top-card data for the paint home list and forwards it to an optional callback. The
 * query carries the device id, time zone and package name, along with the head-list version code
 * remembered by PaintHeadListQueryHelper and the algorithm version from PaintDataABTestHelper.
 * start and startSync add nothing beyond the base class.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.helper.PaintHeadListQueryHelper;
import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import retrofit2.Call;

public class PaintHeadConnection extends BaseConnection<PaintRequestData> {
    private FetchCallback<PaintRequestData> callback;

    public PaintHeadConnection(FetchCallback<PaintRequestData> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<PaintRequestData>> getRequestCall() {
        // The version code is read fresh on each build, so a value stored by the helper between
        // requests is picked up on the next one.
        return MyRequestManager.getInstance().requestApi()
                .topCard(
                        GVUtils.getMUID(),
                        Utils.getTimeZone(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        PaintHeadListQueryHelper.containsPaintHeadVersionCode() ? PaintHeadListQueryHelper.getPaintHeadVersionCode() : 0L,
                        PaintDataABTestHelper.getAlgoVersion()
                );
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
    protected void onFinished(boolean success, boolean isCache, @Nullable PaintRequestData body) {
        if (null != callback) {
            callback.finish(success, false, body);
        }
    }
}
