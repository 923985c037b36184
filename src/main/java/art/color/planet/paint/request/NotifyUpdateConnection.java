/*
 * Asks the content service for update notices after a given cursor and forwards the parsed result
 * to an optional callback. The cursor goes into a one-field JSON body under the key "new", and the
 * user's country is sent beside it. The start and startSync overrides only delegate to the base
 * connection.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.NotifyUpdateData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotifyUpdateConnection extends BaseConnection<NotifyUpdateData> {
    private FetchCallback<NotifyUpdateData> callback;
    private String newCursor;

    public NotifyUpdateConnection(String newCursor, FetchCallback<NotifyUpdateData> callback) {
        this.newCursor = newCursor;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<NotifyUpdateData>> getRequestCall() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With Android's JSONObject a null cursor removes the key, so the body is then an
            // empty object.
            jsonObject.put("new", newCursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String highestLevelCountry = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A missing country is sent as an empty string so that argument is never null.
        if(highestLevelCountry == null) {
            highestLevelCountry = "";
        }
        return MyRequestManager.getInstance().requestApi().getNotifyUpdate(highestLevelCountry, jsonObject);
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
    protected void onFinished(boolean success, boolean isCache, @Nullable NotifyUpdateData body) {
        if (null != callback) {
            callback.finish(success, false, body);
        }
    }

}
