/*
 * Builds a getTopCards call on the common service and hands the PaintRequest reply to the
 * callback. The call sends the muid, the UiUtils cached value, a fixed package string, the stored
 * head version and the latest algorithm version.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.storage.PaintHeadList;
import art.color.planet.paint.remote.model.PaintRequest;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import retrofit2.Call;

/**
 * Fetches the top cards (head list), telling the server which head list version is already stored.
 */
public class TimedConfigRequest extends ApiTask<PaintRequest> {
    private ResultCallback<PaintRequest> callback;

    public TimedConfigRequest(ResultCallback<PaintRequest> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<PaintRequest>> createCall() {
        // When PaintHeadList has no head version, 0L is sent instead of reading the code.
        return ApiClient.getInstance().getCommonService()
                .getTopCards(DeviceInfo.getMuid(), UiUtils.getCachedValue(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        PaintHeadList.hasHeadVersion() ? PaintHeadList.getHeadVersionCode() : 0L,
                        AlgoVersion.getLatestAlgoVersion()
                );
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable PaintRequest result) {
        if (callback != null) {
            // The exception flag is sent as false.
            callback.onResult(executed, false, result);
        }
    }
}
