/*
 * Runs on the main thread, replaces the fragment's day list with the filtered entities, and
 * rebuilds the rows. It calls the new-data or load-more refresh method according to the saver's
 * newData flag.
 */
package art.color.planet.paint.ui.fragment;

import art.color.planet.paint.db.entity.DailyDataEntity;

import java.util.List;

class ResultRefresher implements Runnable {

    final List<DailyDataEntity> items;
    final ResponseSaver saver;

    ResultRefresher(ResponseSaver responseSaver, List<DailyDataEntity> filteredItems) {
        saver = responseSaver;
        items = filteredItems;
    }

    @Override
    public void run() {
        saver.fragment.dailyEntityList.clear();
        saver.fragment.dailyEntityList.addAll(items);
        // Only the new-data path passes the response's updatedCount; the load-more path has no
        // count argument.
        if (saver.newData) {
            saver.fragment.refreshViewAfterQueryNewData(true, saver.response.updatedCount, saver.fragment.dailyItemsToListItems(saver.fragment.dailyEntityList), false);
        } else {
            saver.fragment.refreshViewAfterQueryMoreData(true, saver.fragment.dailyItemsToListItems(saver.fragment.dailyEntityList), false);
        }
    }
}
