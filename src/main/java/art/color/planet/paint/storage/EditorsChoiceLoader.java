/*
 * Builds the editors' choice list plus an optional deferred deep-link item, waits for their
 * thumbnails, then writes them to the paint repository and runs one completion action.
 * requestEditorsChoice starts the remote list load, the app-link fetch and, given a positive
 * delay, a timeout. Every thumbnail callback and failure calls dispatchReplace, which writes only
 * once both sources have settled. The timeout instead writes whatever is fully cached.
 * replaceEditorsChoice runs onDone and clears it, so the first write wins and later callbacks do
 * nothing.
 */
package art.color.planet.paint.storage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.network.EditorChoiceLoader;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.request.transition.Transition;
import com.facebook.applinks.AppLinkData;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class EditorsChoiceLoader {

    /**
     * Choice list after trimming to the grid span; it stays null until the remote load succeeds.
     */
    private List<PaintItem> choices;
    private PaintItem deepLinkItem;
    /**
     * Set when the remote load fails or when any single choice thumbnail fails. Either way,
     * areAllChoicesCached stays false for the rest of the request.
     */
    private boolean loadFailed = false;
    private boolean deepLinkFailed = false;

    /**
     * Ids whose thumbnails were already on disk or finished loading. An item counts as ready only
     * when its id is in this set.
     */
    private final Set<String> cachedIds = new HashSet<>();

    /**
     * Non-null while a request is pending, and cleared after the single write.
     */
    private Runnable onDone;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void dispatchReplace(boolean forced) {
        if (onDone == null) {
            return;
        }

        // Writes when all choices are cached and the deep link is either cached or failed, or when
        // the deep link is cached and the choices failed. Every other state waits for a later
        // callback or the timeout.
        if (areAllChoicesCached()) {
            if (isDeepLinkCached()) {
                replaceEditorsChoice(choices, deepLinkItem);
            } else if (deepLinkFailed) {
                replaceEditorsChoice(choices, null);
            }
        } else if (isDeepLinkCached() && loadFailed) {
            replaceEditorsChoice(null, deepLinkItem);
        }
    }

    private void fetchAppLinkData() {
        AppLinkData.fetchDeferredAppLinkData(AppContext.getContext(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // UI Thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing link, uri or query settles the deep link as failed. Otherwise
                        // the whole query string is taken as the item id.
                        if (appLinkData != null) {
                            Uri targetUri = appLinkData.getTargetUri();
                            if (targetUri != null) {
                                String dataParam = targetUri.getQuery();
                                if (dataParam != null) {
                                    handleDeepLinkQuery(dataParam);
                                    return;
                                }
                            }
                        }
                        deepLinkFailed = true;
                        dispatchReplace(false);
                    }
                });
            }
        });
    }

    private void handleDeepLinkQuery(String query) {
        // An empty query builds no item and settles the deep link as failed.
        deepLinkItem = buildItem(query);
        if (deepLinkItem == null) {
            deepLinkFailed = true;
            dispatchReplace(false);
            return;
        }
        downloadThumbnail(deepLinkItem);
    }

    private void replaceEditorsChoice(List<PaintItem> choices, PaintItem specialItem) {
        if (onDone == null) {
            return;
        }

        OilApplication application = (OilApplication) AppContext.getContext();

        // inserted means the special item goes in front. It stays false when the item is already
        // among the choices.
        boolean inserted = false;
        if (choices != null && !choices.isEmpty()) {
            if (specialItem != null) {
                inserted = true;
                for (PaintItem item : choices) {
                    if (TextUtils.equals(item.itemId, specialItem.itemId)) {
                        inserted = false;
                        break;
                    }
                }
            }

            List<PaintItem> items = new ArrayList<>();
            int itemCount = choices.size();
            // Example: choices A, B, C with random start 1 and a new special item S give S, C, A,
            // while without S the list is B, C, A. The size never changes, so S takes the slot of
            // the rotated first item.
            int initialIndex = new Random().nextInt(itemCount);

            for (int i = 0; i < itemCount; i++) {
                if (i == 0 && inserted && specialItem != null) {
                    items.add(specialItem);
                    continue;
                }
                items.add(choices.get((initialIndex + i) % itemCount));
            }

            application.getPaintRepository().saveCachedPaints(items);

            Analytics.logFlurryEventPairs("editorchoice_service_replace", "result", "success");
        } else if (specialItem != null) {
            // With no choices, the special item alone goes to the top of the stored list, and
            // inserted takes that call's result.
            inserted = application.getPaintRepository().insertAtTop(specialItem);
        }

        // get_result reports whether a deep link item was built, even if its thumbnail later
        // failed.
        Analytics.logFlurryEventPairs("editorchoice_deeplink_replace",
                "get_result", deepLinkItem != null ? "success" : "failed",
                "replace_result", inserted ? "success" : "failed"
        );

        // Running and then clearing onDone turns every later dispatch or timeout into a no-op.
        onDone.run();
        onDone = null;
    }

    private boolean isDeepLinkCached() {
        // A set failure flag wins even when the id is present in cachedIds.
        return !deepLinkFailed && deepLinkItem != null &&
                cachedIds.contains(deepLinkItem.itemId);
    }

    private boolean areAllChoicesCached() {
        if (loadFailed || choices == null || choices.isEmpty()) {
            return false;
        }

        for (PaintItem item : choices) {
            if (!cachedIds.contains(item.itemId)) {
                return false;
            }
        }
        return true;
    }

    private PaintItem buildItem(final String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }

        PaintItem item = new PaintItem();
        item.itemId = itemId;

        // Both urls derive from the id, under a per-item folder on the loader's base url.
        String baseUrl = EditorChoiceLoader.getBaseUrl() + "/pgc/public/oil_painting/pic/v2/" + itemId + "/";

        item.thumbUrl = baseUrl + "thumb.jpg";
        item.url = baseUrl + itemId + ".zip";

        return item;
    }

    private void downloadThumbnail(final PaintItem item) {
        if (item == null || TextUtils.isEmpty(item.thumbUrl)) {
            return;
        }

        // A thumbnail already on disk counts as cached at once, with no network load.
        File file = PaintFiles.getThumbnailFile(item.itemId);
        if (file.exists()) {
            cachedIds.add(item.itemId);
            dispatchReplace(false);
            return;
        }

        Context appContext = AppContext.getContext();
        // Loads into a target with no view. Glide invokes these callbacks on the main thread, the
        // same thread the app-link handler posts to.
        GlideHelper.withCustomContext(appContext).asDrawable()
                .load(UiUtils.appendImageWidth(item.thumbUrl))
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        cachedIds.add(item.itemId);
                        dispatchReplace(false);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Failure and clearing share one path, and either marks the owning source
                        // failed.
                        onLoadCleared(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Identity check: only the exact deep link object marks the deep link
                        // failed, and any other item is a choice.
                        if (item == deepLinkItem) {
                            deepLinkFailed = true;
                        } else {
                            loadFailed = true;
                        }
                        dispatchReplace(false);
                    }
                });
    }

    private void applyPending() {
        if (onDone == null) {
            return;
        }
        // Passes only the parts that are fully ready, so a partly cached choice list is never
        // written.
        replaceEditorsChoice(areAllChoicesCached() ? choices : null, isDeepLinkCached() ? deepLinkItem : null);
    }

    public void requestEditorsChoice(long delayMillis, Runnable action) {
        // While a request is pending, a new call only replaces the action and starts no second
        // load.
        if (onDone != null) {
            onDone = action;
            return;
        }
        onDone = action;

        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());

        String url = null;
        if (countryCode != null) {
            // Looks up the url under the lower-cased country code, and falls back to the default
            // entry when that is absent.
            url = ConfigApi.getString(null, "YingYong", "EditorsChoice", countryCode.toLowerCase());
        }

        if (url == null) {
            url = ConfigApi.getString("", "YingYong", "EditorsChoice", "default");
        }

        new EditorChoiceLoader(url, new EditorChoiceLoader.EditorChoiceCallback() {
            @Override
            public void onResult(boolean isSuccess, List<PaintItem> choices) {
                if (!isSuccess || choices == null || choices.isEmpty()) {
                    loadFailed = true;
                    dispatchReplace(false);
                    return;
                }

                // Thumbnails for all trimmed choices download in parallel, and each completion
                // runs dispatchReplace again.
                EditorsChoiceLoader.this.choices = PaintRepository.trimToGridSpan(choices);

                for (PaintItem item : EditorsChoiceLoader.this.choices) {
                    downloadThumbnail(item);
                }
            }
        }).load();

        fetchAppLinkData();

        // Without a positive delay there is no timeout, so the write waits until every source
        // settles.
        if (delayMillis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyPending();
                }
            }, delayMillis);
        }
    }
}
