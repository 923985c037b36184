/*
 * Loads an editor's choice painting list and a deferred deep-link painting, preloads their
 * thumbnails, and writes the result to the repository before running one callback. load starts the
 * list download, the deferred app-link fetch and an optional timeout. Each download or thumbnail
 * result updates the failure flags or thumbLoadedSet and calls checkLoadFinished, which calls
 * finishWithData once both sides are settled. finishWithData runs and clears loadFinishRunnable,
 * so results that arrive afterwards do nothing.
 */
package art.color.planet.paint.helper;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.app.GlideApp;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.request.EditorListDataDownloader;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.utils.Utils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.applinks.AppLinkData;
import com.calvara.app.analytics.GVAnalytics;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class EditorChoiceHelper {

    /**
     * Set when the list download fails or comes back empty, or when any list thumbnail fails or is
     * cleared; one bad thumbnail disqualifies the whole list.
     */
    private boolean editorListDataDownloadFailed = false;

    private boolean deeplinkDownloadFailed = false;

    /**
     * Item ids whose thumbnail is on disk or has finished loading, shared by list items and the
     * deep-link item.
     */
    private final Set<String> thumbLoadedSet = new HashSet<>();

    private List<PaintItem> paintRequestData;

    private PaintItem deepLinkItem;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a load is pending; every finish path checks it first, and the finish
     * clears it.
     */
    private Runnable loadFinishRunnable;

    private boolean isEditorDataDownloaded() {
        if (editorListDataDownloadFailed) {
            return false;
        }

        if (paintRequestData == null || paintRequestData.isEmpty()) {
            return false;
        }

        // The list counts as ready only after every item's thumbnail is loaded.
        for (PaintItem item : paintRequestData) {
            if (!thumbLoadedSet.contains(item.itemId)) {
                return false;
            }
        }

        return true;
    }

    private boolean isDeeplinkItemDownloaded() {
        if (deeplinkDownloadFailed || deepLinkItem == null) {
            return false;
        }

        return thumbLoadedSet.contains(deepLinkItem.itemId);
    }

    private void fetchDeepLinkSuccess(String link) {
        deepLinkItem = paintItemFromItemId(link);
        preload(deepLinkItem);
    }

    /**
     * Finishes with both when both are ready, with the list alone when the deep link failed, or
     * with the deep-link item alone when the list failed. While either side is still pending, or
     * when both failed, it waits, leaving only the timeout to finish.
     */
    private void checkLoadFinished(boolean timeout) {
        if (loadFinishRunnable == null)
            return;

        if (isEditorDataDownloaded()) {
            if (isDeeplinkItemDownloaded()) {
                finishWithData(paintRequestData, deepLinkItem);
            } else if (deeplinkDownloadFailed) {
                finishWithData(paintRequestData, null);
            }
        } else {
            if (isDeeplinkItemDownloaded() && editorListDataDownloadFailed) {
                finishWithData(null, deepLinkItem);
            }
        }
    }

    private PaintItem paintItemFromItemId(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }

        PaintItem paintItem = new PaintItem();
        paintItem.itemId = itemId;
        // For id abc this gives <cdn>/pgc/public/oil_painting/pic/v2/abc/thumb.jpg and
        // .../abc/abc.zip.
        String dir = EditorListDataDownloader.cdnDomain()
                + "/pgc/public/oil_painting/pic/v2/" + itemId + "/";
        paintItem.thumbUrl = dir + "thumb.jpg";
        paintItem.url = dir + itemId + ".zip";

        return paintItem;
    }

    private void preload(final PaintItem paintItem){
        if (paintItem == null || TextUtils.isEmpty(paintItem.thumbUrl)) {
            return;
        }
        // A cached thumbnail file counts as loaded without going through Glide.
        if (FileHelper.getThumbnailFile(paintItem.itemId).exists()) {
            thumbLoadedSet.add(paintItem.itemId);
            checkLoadFinished(false);
            return;
        }

        GlideApp.with(GVApplication.getContext())
                .asDrawable()
                .load(Utils.getThumbnailUrl(paintItem.thumbUrl))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Identity with the deep-link object, not id equality, decides which side
                        // failed; a list item with the same id as the deep link counts as a list
                        // item.
                        if (paintItem == deepLinkItem) {
                            deeplinkDownloadFailed = true;
                        } else {
                            editorListDataDownloadFailed = true;
                        }

                        checkLoadFinished(false);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (paintItem == deepLinkItem) {
                            deeplinkDownloadFailed = true;
                        } else {
                            editorListDataDownloadFailed = true;
                        }

                        checkLoadFinished(false);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        thumbLoadedSet.add(paintItem.itemId);

                        checkLoadFinished(false);
                    }
                });
    }

    private void finishWithData(List<PaintItem> paintItems, PaintItem deepLinkData) {
        if (loadFinishRunnable == null)
            return;

        OilApplication application = (OilApplication) GVApplication.getContext();

        boolean success;

        if (paintItems != null && !paintItems.isEmpty()) {
            boolean hasDuplicateDeeplinkItem = false;
            if (deepLinkData != null) {
                for (PaintItem paintItem : paintItems) {
                    if (TextUtils.equals(paintItem.itemId, deepLinkData.itemId)) {
                        hasDuplicateDeeplinkItem = true;
                        break;
                    }
                }
            }
            List<PaintItem> paintItemList = new ArrayList<>();
            int size = paintItems.size();
            // Random rotation. When a deep-link item is not already in the list, slot 0 takes it
            // in place of the rotation's first item, keeping the length. For example, size 4 with
            // initIndex 2 gives the order 2,3,0,1, or deep,3,0,1 with a new deep-link item.
            int initIndex = new Random().nextInt(size);
            for (int i = 0; i < size; i++) {
                if (i == 0 && !hasDuplicateDeeplinkItem && deepLinkData != null) {
                        paintItemList.add(deepLinkData);
                } else {
                    int realI;
                    realI = (initIndex + i) % size;
                    paintItemList.add(paintItems.get(realI));
                }
            }

            application.getRepository().resetEditorsLocalData(paintItemList);

            // Replaced only when the deeplink item was put in front
            success = !hasDuplicateDeeplinkItem && deepLinkData != null;

            GVAnalytics.logEventToFlurry("editorchoice_service_replace", "result", "success");
        } else {
            if (deepLinkData != null) {
                // Without a list, the repository decides whether the deep-link item could be
                // placed.
                success = application.getRepository().replaceDeeplinkItem(deepLinkData);
            } else {
                success = false;
            }
        }

        // get_result reflects whether a deep-link item was fetched at all, even if its thumbnail
        // failed and it was not used.
        GVAnalytics.logEventToFlurry("editorchoice_deeplink_replace", "get_result", deepLinkItem != null ? "success" : "failed",
                "replace_result", success ? "success" : "failed");

        // Clearing after the run makes this the only finish; checkLoadFinished and timeoutAction
        // return early from then on.
        loadFinishRunnable.run();
        loadFinishRunnable = null;
    }

    private void fetchDeepLinkData() {
        AppLinkData.fetchDeferredAppLinkData(GVApplication.getContext(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                        // Posting to the main-looper handler moves the result onto the main
                        // thread, matching the timeout and Glide thumbnail callbacks.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = false;
                                String key = null;
                                if (appLinkData != null) {
                                    Uri uri = appLinkData.getTargetUri();
                                    if (uri != null) {
                                        // The whole raw query string becomes the item id; a target
                                        // ending in ?abc123 gives abc123.
                                        String query = uri.getQuery();
                                        if (query != null) {
                                            success = true;
                                            key = query;
                                        }
                                    }
                                }
                                if (success) {
                                    fetchDeepLinkSuccess(key);
                                } else {
                                    deeplinkDownloadFailed = true;
                                    checkLoadFinished(false);
                                }
                            }
                        });
                    }
                });

    }

    private void timeoutAction() {
        if (loadFinishRunnable == null)
            return;
        // Takes whichever side is complete and passes null for the other; with neither, the
        // repository is left alone and the callback still runs.
        List<PaintItem> success1 = isEditorDataDownloaded() ? paintRequestData : null;
        PaintItem success2 = isDeeplinkItemDownloaded() ? deepLinkItem : null;
        finishWithData(success1, success2);
    }

    public void load(long timeoutTime, Runnable loadFinishRunnable) {
        // A second call while loading only swaps in the new callback; the pending downloads and
        // timeout finish it.
        if (this.loadFinishRunnable != null) {
            this.loadFinishRunnable = loadFinishRunnable;
            return;
        }
        this.loadFinishRunnable = loadFinishRunnable;

        String selectedKey;
        // Picks the country's config key, falling back to the default entry and then to an empty
        // string.
        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        if (country == null) {
            selectedKey = null;
        } else {
            selectedKey = GVConfig.optString(null, "YingYong", "EditorsChoice", country.toLowerCase());
        }
        if (selectedKey == null) {
            selectedKey = GVConfig.optString("", "YingYong", "EditorsChoice", "default");
        }

        EditorListDataDownloader downLoader = new EditorListDataDownloader(selectedKey,
                new EditorListDataDownloader.OnEditorListDataDownloaderFinishListener() {
                    @Override
                    public void onDownloadFinish(boolean success, List<PaintItem> paintItems) {
                        if (success) {
                            if (paintItems != null && !paintItems.isEmpty()) {
                                // Thumbnails are preloaded for the checked list, not for the raw
                                // download.
                                paintRequestData = DataRepository.checkedEditorData(paintItems);

                                for (PaintItem paintItem : paintRequestData) {
                                    preload(paintItem);
                                }
                            } else {
                                editorListDataDownloadFailed = true;
                                checkLoadFinished(false);
                            }
                        } else {
                            editorListDataDownloadFailed = true;
                            checkLoadFinished(false);
                        }
                    }
                });
        downLoader.start();

        fetchDeepLinkData();

        // With a zero or negative timeout no timer is set, so the load finishes only through
        // checkLoadFinished.
        if (timeoutTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeoutAction();
                }
            }, timeoutTime);
        }
    }
}
