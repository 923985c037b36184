/*
 * Reads one channel's stored paint list and hands it to ShowLoadedPaintsRunnable on the main
 * thread. That step reads this object's fields to replace the view model's in-memory list and to
 * answer the callback.
 */
package art.color.planet.paint.ui.viewmodel;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;

import java.util.List;

class LoadChannelPaintsRunnable implements Runnable {
    final PaintChannelListViewModel viewModel;
    final ChannelDataEntity channelDataEntity;
    final PaintChannelListViewModel.PaintListCallback callback;

    LoadChannelPaintsRunnable(PaintChannelListViewModel viewModel, ChannelDataEntity channelDataEntity,
                              PaintChannelListViewModel.PaintListCallback callback) {
        this.viewModel = viewModel;
        this.channelDataEntity = channelDataEntity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This runs on whichever executor schedules it. setChannelDataEntity submits it to the
        // disk executor, so the repository read stays off the main thread.
        List<PaintListDataEntity> paintListDataEntityList = viewModel.mDataRepository.getPaintListByKey(channelDataEntity.getChannelId());
        OilApplication.getAppExecutors().mainThread().execute(new ShowLoadedPaintsRunnable(this, paintListDataEntityList));
    }
}
