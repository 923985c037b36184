/*
 * Main-thread step of a save. It replaces the view model's in-memory paint list with the saved
 * merged list, then reports the rebuilt items along with the save's new-item count and flag.
 */
package art.color.planet.paint.ui.viewmodel;

class ShowSavedPaintsRunnable implements Runnable {
    final SavePaintListRunnable saveRunnable;

    ShowSavedPaintsRunnable(SavePaintListRunnable saveRunnable) {
        this.saveRunnable = saveRunnable;
    }

    @Override
    public void run() {
        // Clearing and refilling keeps the same list object, so anything holding a reference to it
        // sees the new contents.
        saveRunnable.viewModel.paintListDataEntityList.clear();
        saveRunnable.viewModel.paintListDataEntityList.addAll(saveRunnable.merged);
        if (saveRunnable.callback != null) {
            saveRunnable.callback.onPaintListResult(
                    true,
                    saveRunnable.newItemCount,
                    saveRunnable.viewModel.createPaintItemList(),
                    saveRunnable.noMoreData
            );
        }
    }
}
