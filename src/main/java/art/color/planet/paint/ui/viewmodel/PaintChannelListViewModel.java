/*
 * Keeps one channel's paint list in step between paged RangeRequest responses and local storage,
 * and reports every outcome through PaintListCallback. setChannelDataEntity loads the stored list
 * on the disk executor. queryNewData requests with 0 in place of the cursor, and queryOldData
 * requests from the channel's stored cursor. A response with drop equal to 1 resets the channel:
 * version, cursor and request date are saved, and the list is rebuilt from that response alone.
 * Otherwise an older page is appended. Each save runs on the disk executor, then a main-thread
 * step replaces paintListDataEntityList, which createPaintItemList reads. At most one request of
 * each kind runs at once.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.network.RangeRequest;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintList;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PaintChannelListViewModel extends BaseViewModel {
    public interface PaintListCallback {
        /**
         * newItemCount is non-zero only on a reset. paintItems is null when nothing changed or the
         * request failed. loadOldDataMode is true only when queryOldData got no reset and no
         * items.
         */
        void onPaintListResult(boolean success, int newItemCount, List<PaintItem> paintItems, boolean loadOldDataMode);
    }

    private ChannelDataEntity channelDataEntity;
    private RangeRequest newPaintListConnection = null;
    private RangeRequest oldPaintListConnection = null;
    /**
     * Package-private so the Show runnables can replace its contents, which they do on the main
     * thread.
     */
    final List<PaintListDataEntity> paintListDataEntityList = new ArrayList<>();

    public PaintChannelListViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
    }

    final List<PaintItem> createPaintItemList() {
        List<PaintItem> items = new ArrayList<>();
        for (PaintListDataEntity entity : paintListDataEntityList) {
            items.add(new PaintItem(entity));
        }
        return items;
    }

    /**
     * With removeOldData true the saved list holds only the new items; with false they are
     * appended, so a stored 20 plus a page of 10 saves 30. The in-memory list keeps its old
     * contents until ShowSavedPaintsRunnable runs. channelDataEntity must be non-null here.
     */
    private void updatePaintListDataEntity(final boolean removeOldData, final int newItemCount, final List<PaintItem> items,
                                           final boolean loadOldDataMode, final PaintListCallback callback) {
        final List<PaintListDataEntity> entityList = new ArrayList<>();
        if (!removeOldData) {
            entityList.addAll(paintListDataEntityList);
        }
        for (PaintItem paintItem : items) {
            PaintListDataEntity entity = new PaintListDataEntity(paintItem, channelDataEntity.getChannelId());
            entityList.add(entity);
        }
        OilApplication.getAppExecutors().diskIO().execute(new SavePaintListRunnable(this, entityList, callback, newItemCount, loadOldDataMode));
    }

    public void queryNewData(final PaintListCallback callback) {
        // With no channel set, nothing happens and the callback is never called.
        if (channelDataEntity == null) return;
        // While a new-data request is running, a further call returns without calling back.
        if (newPaintListConnection != null) return;

        newPaintListConnection = new RangeRequest(channelDataEntity.getChannelId(), channelDataEntity.getDataVersionCode(),
                0L, new ResultCallback<PaintList>() {
            @Override
            public void onResult(boolean successful, boolean fromCache, PaintList paintList) {
                newPaintListConnection = null;

                if (successful) {
                    // A reset with zero items counts as no change here, so the callback gets
                    // success with a null list.
                    if (paintList.drop == 1 && paintList.items.size() > 0) {
                        // A reset makes any older-page request stale. clearCallback is called on
                        // it and the field is freed so a new older-page query can start.
                        if (oldPaintListConnection != null) {
                            oldPaintListConnection.clearCallback();
                            oldPaintListConnection = null;
                        }
                        channelDataEntity.setDataVersionCode(paintList.dataVersionCode);
                        channelDataEntity.setCursor(paintList.cursor);
                        channelDataEntity.setRequestDate(UiUtils.currentDate());
                        mDataRepository.upsertChannel(channelDataEntity);
                        updatePaintListDataEntity(true, paintList.newItemCount, paintList.items, false, callback);
                    } else {
                        if (callback != null) {
                            callback.onPaintListResult(true, 0, null, false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onPaintListResult(false, 0, null, false);
                    }
                }
            }
        });

        newPaintListConnection.execute();
    }

    public void queryOldData(final PaintListCallback callback) {
        if (channelDataEntity == null) return;
        if (oldPaintListConnection != null) return;

        oldPaintListConnection = new RangeRequest(channelDataEntity.getChannelId(), channelDataEntity.getDataVersionCode(),
                channelDataEntity.getCursor(), new ResultCallback<PaintList>() {
            @Override
            public void onResult(boolean successful, boolean fromCache, PaintList paintList) {
                oldPaintListConnection = null;

                if (successful) {
                    // Unlike queryNewData, a reset is accepted here even with no items, which
                    // saves an empty list.
                    if (paintList.drop == 1) {
                        if (newPaintListConnection != null) {
                            newPaintListConnection.clearCallback();
                            newPaintListConnection = null;
                        }
                        channelDataEntity.setDataVersionCode(paintList.dataVersionCode);
                        channelDataEntity.setCursor(paintList.cursor);
                        channelDataEntity.setRequestDate(UiUtils.currentDate());
                        mDataRepository.upsertChannel(channelDataEntity);
                        updatePaintListDataEntity(true, paintList.newItemCount, paintList.items, false, callback);
                    } else if (paintList.items.size() > 0) {
                        // An appended page only advances the cursor; the version and request date
                        // stay as they were.
                        channelDataEntity.setCursor(paintList.cursor);
                        mDataRepository.upsertChannel(channelDataEntity);
                        updatePaintListDataEntity(false, 0, paintList.items, false, callback);
                    } else {
                        if (callback != null) {
                            // No reset and no items: loadOldDataMode true tells the caller there
                            // is nothing further to page.
                            callback.onPaintListResult(true, 0, null, true);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onPaintListResult(false, 0, null, false);
                    }
                }
            }
        });

        oldPaintListConnection.execute();
    }

    /**
     * Republishes the in-memory list with no I/O, reporting success and zero new items.
     */
    public void rebuildWholePaintData(final PaintListCallback callback) {
        if (callback != null) {
            callback.onPaintListResult(true, 0, createPaintItemList(), false);
        }
    }

    public void setChannelDataEntity(ChannelDataEntity channelDataEntity, PaintListCallback callback) {
        // Null makes both queries no-ops. Requests in flight for a previous entity are cancelled.
        if (this.channelDataEntity != channelDataEntity) {
            if (newPaintListConnection != null) {
                newPaintListConnection.clearCallback();
                newPaintListConnection = null;
            }
            if (oldPaintListConnection != null) {
                oldPaintListConnection.clearCallback();
                oldPaintListConnection = null;
            }
        }
        this.channelDataEntity = channelDataEntity;

        // The callback receives the stored list later, from the main-thread step.
        if (channelDataEntity != null) {
            OilApplication.getAppExecutors().diskIO().execute(new LoadChannelPaintsRunnable(this, channelDataEntity, callback));
        }
    }
}
