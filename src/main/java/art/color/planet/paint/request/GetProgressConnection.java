/*
 * Fetches the saved progress for this device's muid and the app package, together with the country
 * code, and passes the result to a callback.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.module.migrate.m.bean.GetProgressData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class GetProgressConnection extends BaseConnection<GetProgressData> {

    private final FetchCallback<GetProgressData> callback;

    public GetProgressConnection(FetchCallback<GetProgressData> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<GetProgressData>> getRequestCall() {
        String countryCode = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A missing country is sent as an empty string instead of null.
        countryCode = countryCode != null ? countryCode : "";
        return MyRequestManager.getInstance().requestApi().getProgress(
                GVUtils.getMUID(),
                "art.color.planet.oil.paint.canvas.number.free",
                countryCode);
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable GetProgressData data) {
        // networkError is always passed as false, so network failures look like any other failure
        // to the callback.
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }

}
