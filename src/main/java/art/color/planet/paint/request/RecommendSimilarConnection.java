/*
 * Requests recommendations similar to one item, paged by version code and offset, and reports the
 * result through a FetchCallback. It builds its query the same way as the expand connection, with
 * an extra item id.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class RecommendSimilarConnection extends BaseConnection<RecommendRequestData> {
    private String itemId;
    private long versionCode;
    private int offset;
    private FetchCallback<RecommendRequestData> callback;
    /**
     * Set while a request is outstanding. getRequestCall returns null instead of starting a second
     * one.
     */
    private Call<ResultData<RecommendRequestData>> call;

    public RecommendSimilarConnection(String itemId, long versionCode, int offset, FetchCallback<RecommendRequestData> callback) {
        this.itemId = itemId;
        this.versionCode = versionCode;
        this.offset = offset;
        this.callback = callback;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected Call<ResultData<RecommendRequestData>> getRequestCall() {
        if (call != null) return null;

        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // Arguments reach the API method by position, so their order must follow its parameter
        // list, with itemId last.
        call = MyRequestManager.getInstance().requestApi().getSimilarRecommends(GVUtils.getMUID(), Utils.getTimeZone(), "art.color.planet.oil.paint.canvas.number.free", PaintDataABTestHelper.getAlgoVersion(), country == null ? "" : country, versionCode, offset, itemId);
        return call;
    }

    @Override
    protected void onFinished(boolean succeed, boolean isSyncCall, @Nullable RecommendRequestData data) {
        // Cleared before the callback runs, so a callback that starts this connection again gets a
        // fresh call.
        this.call = null;
        if (callback != null) {
            callback.finish(succeed, false, data);
        }
    }
}
