package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

/**
 * Fetches expanded recommendations starting at offset, for the given version code.
 */
public class RecommendExpandConnection extends BaseConnection<RecommendRequestData> {
    private long versionCode;
    private int offset;
    private FetchCallback<RecommendRequestData> callback;
    private Call<ApiResponse<RecommendRequestData>> call;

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
    protected Call<ApiResponse<RecommendRequestData>> getRequestCall() {
        // Returns null while a call is in flight. onFinished clears the field.
        if (call != null) return null;

        String country = DeviceInfo.getCountry(AppContext.getContext());
        // A null country is sent as an empty string.
        call = MyRequestManager.getInstance().requestApi().getExpandRecommends(DeviceInfo.getMuid(), DeviceInfo.getTimezone(), "art.color.planet.oil.paint.canvas.number.free", PaintDataABTestHelper.getAlgoVersion(), country == null ? "" : country, versionCode, offset);
        return call;
    }

    @Override
    protected void onFinished(boolean succeed, boolean isSyncCall, @Nullable RecommendRequestData data) {
        if (callback != null) {
            callback.finish(succeed, false, data);
        }
        // Cleared after the callback. A request started from inside the callback still sees the
        // old call and gets null.
        call = null;
    }
}
