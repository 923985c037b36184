/*
 * Runs on the disk executor after a successful, non-empty response. It turns each day with a date
 * and items into an entity, moving NEW items to the front. It logs one analytics event if any day
 * has NEW items, optionally clears the table, and inserts the entities. It then reloads every
 * stored day, filters them against the response's newest date, and posts the result to the main
 * thread through ResultRefresher. ResultRefresher reads this object's fields.
 */
package art.color.planet.paint.ui.fragment;

import android.text.TextUtils;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.dao.DailyDao;
import art.color.planet.paint.db.entity.DailyDataEntity;
import art.color.planet.paint.remote.model.DailyListData;

import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

class ResponseSaver implements Runnable {

    final DailyFragment fragment;
    final DailyListData response;
    final boolean clearFirst;
    final boolean newData;

    ResponseSaver(DailyFragment dailyFragment, DailyListData responseData, boolean needClearFirst, boolean isNewData) {
        fragment = dailyFragment;
        response = responseData;
        clearFirst = needClearFirst;
        newData = isNewData;
    }

    @Override
    public void run() {
        List<DailyDataEntity> dailyDataEntities = new ArrayList<>();
        boolean hasNewItem = false;
        for (DailyListData.Data dailyData : response.dataList) {
            // Days without a date or items are not stored, so they cannot turn into empty title
            // rows.
            if (TextUtils.isEmpty(dailyData.date) || dailyData.items == null || dailyData.items.isEmpty()) {
                continue;
            }
            if (DailyFragment.isNewItem(dailyData.items)) {
                hasNewItem = true;
                // Move the NEW items to the front
                dailyDataEntities.add(new DailyDataEntity(dailyData.date, DailyFragment.randomNewItems(dailyData.items)));
            } else {
                dailyDataEntities.add(new DailyDataEntity(dailyData.date, dailyData.items));
            }
        }
        if (hasNewItem) {
            Analytics.logFlurryEventPairs("daily_show", "entrance", DailyFragment.DAILY_SHOW_ENTRANCE);
        }
        DailyDao dailyDao = fragment.getDailyListDao();
        if (clearFirst) {
            // On a drop, the delete comes before the insert, so the table ends up holding only
            // this response's days.
            dailyDao.deleteAll();
        }
        dailyDao.insert(dailyDataEntities.toArray(new DailyDataEntity[0]));

        String responseDate = response.newestDate;
        // The whole table is re-read rather than only the new entities, so load-more pages merge
        // with the earlier stored days.
        final List<DailyDataEntity> filtered = fragment.filterDailyListItems(fragment.getDailyListDao().getAll(), responseDate);
        OilApplication.getExecutors().mainThread().execute(new ResultRefresher(this, filtered));
    }
}
