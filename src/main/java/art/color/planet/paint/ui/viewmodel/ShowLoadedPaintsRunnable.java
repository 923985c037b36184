/*
 * Main-thread step of a channel load. It replaces the view model's in-memory paint list with the
 * loaded entities and reports the full item list with success, zero new items and loadOldDataMode
 * false.
 */
package art.color.planet.paint.ui.viewmodel;

import java.util.List;

class ShowLoadedPaintsRunnable implements Runnable {
    final LoadChannelPaintsRunnable loadRunnable;
    final List paints;

    ShowLoadedPaintsRunnable(LoadChannelPaintsRunnable loadRunnable, List paints) {
        this.loadRunnable = loadRunnable;
        this.paints = paints;
    }

    @Override
    public void run() {
        loadRunnable.viewModel.paintListDataEntityList.clear();
        loadRunnable.viewModel.paintListDataEntityList.addAll(paints);
        if (loadRunnable.callback != null) {
            loadRunnable.callback.onPaintListResult(true, 0,
                    loadRunnable.viewModel.createPaintItemList(), false);
        }
    }
}
