/*
 * Sends a list of named item records to the user-info API as one JSON POST and hands the parsed
 * UserItemsData to a FetchCallback. The base connection calls getRequestCall, which serializes the
 * items through getRequestData. It later calls onFinished with the outcome. This class only
 * supplies the body and forwards the result.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.UserItemsData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PostUserItemsConnection extends BaseConnection<UserItemsData> {
    /**
     * Kept by reference when passed to the list constructor, so any change the caller makes before
     * the body is built is what gets sent.
     */
    private final List<Item> items;

    private final FetchCallback<UserItemsData> callback;

    public PostUserItemsConnection(Item item, FetchCallback<UserItemsData> callback) {
        items = new ArrayList<>();
        items.add(item);
        this.callback = callback;
    }


    public PostUserItemsConnection(List<Item> items, FetchCallback<UserItemsData> callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserItemsData>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi().postUserItems(new PostJsonBody(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("muid", GVUtils.getMUID());
            obj.put("app_package_name", "art.color.planet.oil.paint.canvas.number.free");
            obj.put("app_version", 72);
            // Items are keyed by name, so two items with the same name leave only the later one in
            // the body. For example, Item("coin", 5, 105) becomes "coin": {"delta": 5, "result":
            // 105}.
            JSONObject items1 = new JSONObject();
            for (Item item : items) {
                JSONObject item1 = new JSONObject();
                item1.put("delta", item.delta);
                item1.put("result", item.result);
                items1.put(item.name, item1);
            }
            obj.put("items", items1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void onFinished(boolean succeed, boolean isSyncCall, @Nullable UserItemsData data) {
        if (callback != null) {
            // The second argument is always false here, whatever isSyncCall is.
            callback.finish(succeed, false, data);
        }
    }

    public static class Item {
        private String name;
        private int delta;
        private int result;

        public Item(String name, int delta, int result) {
            this.name = name;
            this.delta = delta;
            this.result = result;
        }

        /**
         * For records that carry only a result; delta is sent as 0.
         */
        public Item(String name, int result) {
            this.name = name;
            this.delta = 0;
            this.result = result;
        }


        public int getDelta() {
            return delta;
        }

        public String getName() {
            return name;
        }

        public int getResult() {
            return result;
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
