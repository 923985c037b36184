/*
 * Sends the constructor's string under the JSON key new, together with the country code, to the
 * common service's getNotifyUpdates endpoint, and passes the NotifyUpdateData reply to the
 * callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.NotifyUpdateData;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UpdateRequest extends ApiTask<NotifyUpdateData> {

    private ResultCallback<NotifyUpdateData> callback;
    private String newValue;

    public UpdateRequest(String name, ResultCallback<NotifyUpdateData> callback) {
        this.newValue = name;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<NotifyUpdateData>> createCall() {
        // Unlike the other JSON requests, the JSONObject itself is passed rather than wrapped in a
        // JsonRequestBody.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("new", newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
        countryCode = countryCode == null ? "" : countryCode;
        return ApiClient.getInstance().getCommonService().getNotifyUpdates(countryCode, jsonObject);
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable NotifyUpdateData result) {
        if (callback != null) {
            callback.onResult(executed, false, result);
        }
    }
}
