/*
 * Fetches a page of expanding recommendations for a version code and offset, sends muid, time
 * zone, algorithm version and country as query values, and passes the result to a FetchCallback.
 * The stored call acts as an in-flight guard. getRequestCall creates a new call only when none is
 * stored, and onFinished clears it.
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

public class RecommendExpandConnection extends BaseConnection<RecommendRequestData> {
    private long versionCode;
    private int offset;
    private FetchCallback<RecommendRequestData> callback;
    private Call<ResultData<RecommendRequestData>> call;

    public RecommendExpandConnection(long versionCode, int offset, FetchCallback<RecommendRequestData> callback) {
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
        // Returns null while a previous request is still recorded, so one instance has at most one
        // request at a time.
        if (call != null) return null;

        // A null country is sent as an empty string.
        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        call = MyRequestManager.getInstance().requestApi().getExpandRecommends(GVUtils.getMUID(), Utils.getTimeZone(), "art.color.planet.oil.paint.canvas.number.free", PaintDataABTestHelper.getAlgoVersion(), country == null ? "" : country, versionCode, offset);
        return call;
    }

    @Override
    protected void onFinished(boolean succeed, boolean isSyncCall, @Nullable RecommendRequestData data) {
        if (callback != null) {
            callback.finish(succeed, false, data);
        }
        // Cleared after the callback, so the same instance can issue another request.
        call = null;
    }
}
