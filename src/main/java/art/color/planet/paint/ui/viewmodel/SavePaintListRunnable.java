/*
 * Saves a merged paint list through the repository on the thread that runs it, then posts
 * ShowSavedPaintsRunnable to the main thread. That step reads this object's fields to update the
 * view model and answer the callback.
 */
package art.color.planet.paint.ui.viewmodel;

import art.color.planet.paint.app.OilApplication;

import java.util.List;

class SavePaintListRunnable implements Runnable {
    final PaintChannelListViewModel viewModel;
    final List merged;
    final PaintChannelListViewModel.PaintListCallback callback;
    final int newItemCount;
    /**
     * Carries the constructor's loadOldDataMode value through to the callback's last argument.
     */
    final boolean noMoreData;

    SavePaintListRunnable(PaintChannelListViewModel viewModel, List merged, PaintChannelListViewModel.PaintListCallback callback,
                          int newItemCount, boolean loadOldDataMode) {
        this.viewModel = viewModel;
        this.merged = merged;
        this.callback = callback;
        this.newItemCount = newItemCount;
        this.noMoreData = loadOldDataMode;
    }

    @Override
    public void run() {
        viewModel.mDataRepository.savePaintList(merged);
        OilApplication.getAppExecutors().mainThread().execute(new ShowSavedPaintsRunnable(this));
    }
}
