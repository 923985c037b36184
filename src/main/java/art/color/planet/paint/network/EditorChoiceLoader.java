/*
 * Downloads an editor's-choice list as JSON on the network executor, parses it with Gson into
 * PaintItem objects, and reports the outcome on the main-thread executor. Each loader reports at
 * most one result: whichever notify runs first calls the callback and then drops it. An empty id,
 * a non-200 response, a missing body, a parse error and a null parse all end as failure with null
 * items.
 */
package art.color.planet.paint.network;

import android.text.TextUtils;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.remote.model.PaintItem;

import com.calvara.app.config.ConfigApi;
import com.calvara.app.network.NetworkManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class EditorChoiceLoader {

    private final String choiceId;
    /**
     * Set to null after the first result, so later notifications, including those from a second
     * load, are ignored.
     */
    private EditorChoiceCallback callback;

    public EditorChoiceLoader(String choiceId, EditorChoiceCallback callback) {
        this.choiceId = choiceId;
        this.callback = callback;
    }

    private void notifyFailure() {
        OilApplication.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false, null);
                    callback=null;
                }
            }
        });
    }

    private void notifySuccess(final List<PaintItem> items) {
        // Gson yields null for an empty body, which is turned into a failure here rather than a
        // success with no list.
        if (items == null) {
            notifyFailure();
            return;
        }
        OilApplication.getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(true, items);
                    callback=null;
                }
            }
        });
    }

    public void load() {
        if (TextUtils.isEmpty(choiceId)){
            notifyFailure();
            return;
        }
        // With id "abc" the path ends in /pgc/public/oil_painting/editor_choice/abc.json under the
        // configured base.
        final String url=getBaseUrl()+"/pgc/public/oil_painting/editor_choice/"+choiceId+".json";
        OilApplication.getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = NetworkManager.getInstance().getClient().newCall(request).execute();
                    if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                        // The body is closed on this early return; on the success path string()
                        // reads it fully and closes it.
                        if (response.body() != null) {
                            response.body().close();
                        }
                        notifyFailure();
                        return;
                    }
                    String body = response.body().string();
                    List<PaintItem> itemList = new Gson().fromJson(body, new TypeToken<List<PaintItem>>() {}.getType());
                    notifySuccess(itemList);
                } catch (Exception e) {
                    notifyFailure();
                }
            }
        });
    }

    /**
     * Looks up the base address through ConfigApi under the name EditorsChoiceDomain together with
     * a fixed address.
     */
    public static String getBaseUrl()
    {
        return ConfigApi.getString("https://static.cdn.example", "EditorsChoiceDomain");
    }

    public interface EditorChoiceCallback {
        void onResult(boolean success, List<PaintItem> items);
    }

}
