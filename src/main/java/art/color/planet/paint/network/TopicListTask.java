/*
 * Requests topics in the new or old direction, optionally anchored by a pair of cursors, and
 * forwards the result to a ResultCallback with networkError always false. The one-argument
 * constructor asks for new topics with no cursor and a page size of 999.
 */
package art.color.planet.paint.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.TopicList;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TopicListTask extends ApiTask<TopicList> {

    private boolean isNew = true;
    private String newCursor = "";
    private String oldCursor = "";
    private int pageSize = 999;
    private ResultCallback<TopicList> callback;

    public TopicListTask(ResultCallback<TopicList> callback) {
        this.callback = callback;
    }

    public TopicListTask(boolean isNew, String newCursor, String oldCursor, int pageSize, ResultCallback<TopicList> callback) {
        this.isNew = isNew;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<TopicList>> createCall() {
        JSONObject cursor = null;
        try {
            // The cursor object is made only when both strings are non-empty; with newCursor "a"
            // and oldCursor "" it stays null and Retrofit omits the cursor query.
            if (!TextUtils.isEmpty(newCursor) && !TextUtils.isEmpty(oldCursor)) {
                cursor = new JSONObject();
                cursor.put("new", newCursor);
                cursor.put("old", oldCursor);
            }
        } catch (JSONException e) {
            // If put throws, the request is still sent with whatever cursor holds at that point.
            e.printStackTrace();
        }
        String country = DeviceInfo.getCountry(AppContext.getContext());
        if (country == null) {
            country = "";
        }
        return ApiClient.getInstance().getCommonService().getTopicList(
                AlgoVersion.getLatestAlgoVersion(),
                isNew ? "new" : "old",
                cursor,
                pageSize,
                country
        );
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable TopicList data) {
        if (callback != null) {
            callback.onResult(success, false, data);
        }
    }

}
