/*
 * Downloads one editor-choice list as JSON from a CDN path built from the id, parses it into
 * PaintItems with Gson on the network executor, and reports on the main thread. The listener is
 * set to null after its first report, so each instance notifies at most once, even if start is
 * called again. An empty id, a non-200 status, a null parse result and any exception during fetch
 * or parsing all report failure with null items.
 */
package art.color.planet.paint.request;

import android.text.TextUtils;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.request.bean.PaintItem;

import com.calvara.app.framework.connection.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class EditorListDataDownloader {

    private final String editorChoiceId;
    private OnEditorListDataDownloaderFinishListener listener;

    /**
     * Host shared by the list URL; start appends the path.
     */
    public static String cdnDomain() {
        return "https://static.cdn.example";
    }

    public EditorListDataDownloader(String editorChoiceId, OnEditorListDataDownloaderFinishListener listener) {
        this.editorChoiceId = editorChoiceId;
        this.listener = listener;
    }

    /**
     * Posted to the main thread so the listener is called there even when the failure happens on
     * the network thread.
     */
    private void onDownloadFailed() {
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFinish(false, null);
                    listener = null;
                }
            }
        });
    }

    private void onDownloadSucceed(final List<PaintItem> items) {
        // A null list is reported as failure rather than success.
        if (items == null) {
            onDownloadFailed();
            return;
        }
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFinish(true, items);
                    listener = null;
                }
            }
        });
    }

    public void start() {
        // An empty or null id fails at once, still through the main thread, without any network
        // request.
        if (TextUtils.isEmpty(editorChoiceId)) {
            onDownloadFailed();
            return;
        }
        // For example, id abc gives the host followed by
        // /pgc/public/oil_painting/editor_choice/abc.json.
        final String url = cdnDomain() + "/pgc/public/oil_painting/editor_choice/" + editorChoiceId + ".json";
        OilApplication.getAppExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    final Request request = new Request.Builder().url(url).build();
                    response = RequestManager.getInstance().getDownloadClient().newCall(request).execute();
                    // string() reads and closes the body; malformed JSON throws from fromJson and
                    // ends in the catch as failure.
                    if (response.code() == 200 && response.body() != null) {
                        String jsonString = response.body().string();
                        List<PaintItem> list = new Gson().fromJson(jsonString, new TypeToken<List<PaintItem>>() {
                        }.getType());
                        onDownloadSucceed(list);
                    } else {
                        // Closed on this path because the body is never read.
                        if (response.body() != null) {
                            response.body().close();
                        }
                        onDownloadFailed();
                    }
                } catch (Exception e) {
                    // Network errors, parse errors and any other exception all end as a failure
                    // report.
                    onDownloadFailed();
                }
            }
        });
    }

    /**
     * Called on the main thread; items is null whenever isSucceed is false.
     */
    public interface OnEditorListDataDownloaderFinishListener {
        void onDownloadFinish(boolean isSucceed, List<PaintItem> items);
    }

}
