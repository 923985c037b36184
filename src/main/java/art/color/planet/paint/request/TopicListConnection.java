/*
 * Requests a page of topics in the new or old direction from a pair of cursors and forwards the
 * parsed TopicListData to a FetchCallback. getRequestCall turns the two cursor strings into the
 * JSON cursor the API takes. The start and startSync overrides only delegate to the base class.
 */
package art.color.planet.paint.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.TopicListData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TopicListConnection extends BaseConnection<TopicListData> {
    private boolean isQueryNew;
    private String newCursor;
    private String oldCursor;
    private int pageSize;
    private FetchCallback<TopicListData> callback;

    /**
     * Default query: newest topics, no cursor and a page size of 999.
     */
    public TopicListConnection(FetchCallback<TopicListData> callback) {
        isQueryNew = true;
        newCursor = "";
        oldCursor = "";
        pageSize = 999;
        this.callback = callback;
    }

    public TopicListConnection(boolean isQueryNew, String newCursor, String oldCursor, int pageSize, FetchCallback<TopicListData> callback) {
        this.isQueryNew = isQueryNew;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<TopicListData>>
    getRequestCall() {
        JSONObject cursor = null;
        try {
            // The cursor object is built only when both cursors are non-empty. With new "a" and
            // old "", it stays null and the cursor parameter is left out.
            if (!TextUtils.isEmpty(newCursor) && !TextUtils.isEmpty(oldCursor)) {
                cursor = new JSONObject();
                cursor.put("new", newCursor);
                cursor.put("old", oldCursor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // isQueryNew selects the direction string "new" or "old", and a null country is sent as an
        // empty string.
        return MyRequestManager.getInstance().requestApi().getTopicList(PaintDataABTestHelper.getAlgoVersion(), isQueryNew ? "new" : "old", cursor, pageSize, country == null ? "" : country);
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
    protected void onFinished(boolean succeed, boolean isSyncCall, @Nullable TopicListData data) {
        if (callback != null) {
            // The second argument is always false, whatever isSyncCall is.
            callback.finish(succeed, false, data);
        }
    }
}
