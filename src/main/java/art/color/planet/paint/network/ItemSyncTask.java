/*
 * Uploads a batch of named item counters for this device and returns the server's UserItems to a
 * callback. buildJson combines the muid, the fixed package name and app_version 68 with an "items"
 * object keyed by each SyncItem's name, each entry holding its delta and result. createCall sends
 * that JSON as a body through uploadUserItems, and deliver passes the success flag and the data
 * on.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import art.color.planet.paint.remote.model.UserItems;
import art.color.planet.paint.utils.ResultCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ItemSyncTask extends ApiTask<UserItems> {

    /**
     * Iterated on every buildJson call, so it must be non-null; an empty list sends an empty
     * "items" object.
     */
    private final List<SyncItem> items;
    private final ResultCallback<UserItems> resultCallback;


    public ItemSyncTask(List<SyncItem> items, ResultCallback<UserItems> resultCallback) {
        this.items = items;
        this.resultCallback = resultCallback;
    }

    @Override
    protected Call<ApiResponse<UserItems>> createCall() {
        JsonRequestBody body = new JsonRequestBody(buildJson().toString());
        Call<ApiResponse<UserItems>> call = ApiClient.getInstance().getMainService()
                .uploadUserItems(body);
        return call;
    }

    protected JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());
            jsonObject.put("app_package_name", "art.color.planet.oil.paint.canvas.number.free");
            jsonObject.put("app_version", 68);
            JSONObject traceObject = new JSONObject();
            // Items are keyed by name, so a later item with the same name replaces an earlier one.
            // For example, two items named "a" with deltas 1 and 3 send only the entry with delta
            // 3.
            for(SyncItem item : items) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("delta", item.getDelta());
                // result is read straight from the private field, which the enclosing class may do
                // with a nested class.
                itemObject.put("result", item.result);
                traceObject.put(item.getName(), itemObject);
            }
            jsonObject.put("items", traceObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    protected void deliver(boolean success, boolean fatal, @Nullable UserItems userItems) {
        if(resultCallback != null){
            // fatal is dropped and false is passed in its place.
            resultCallback.onResult(success, false, userItems);
        }
    }

    /**
     * One counter entry: a name, its change and an outcome code. There are no setters, so the
     * fields are set only in the constructor.
     */
    public static class SyncItem{
        private String name;
        private int delta;
        private int result;

        public SyncItem(String name, int delta, int result){
            this.name = name;
            this.delta = delta;
            this.result = result;
        }

        public int getDelta() {
            return delta;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "name='" + name + '\'' +
                    ", delta=" + delta +
                    ", result=" + result +
                    '}';
        }
    }
}
