/*
 * Brings stored app data up to date after an app update by comparing the previously stored version
 * code with the current one and running each version-gated step whose range the jump crosses.
 * upgradeIfNeeded reads both codes and calls runMigrations only when the stored code is lower.
 * runMigrations resets the head list on every upgrade, then applies the numbered steps. Some steps
 * run inline, while the topic-paint update and the channel cleanup are posted to the disk IO
 * executor, so runMigrations returns before they finish.
 */
package art.color.planet.paint.utils;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.dao.PaintDao;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.storage.PaintHeadList;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;
import com.calvara.app.core.StoredVersion;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class DatabaseMigrator {

    /**
     * Collects the id of every detail under every stored topic and passes them in batches to the
     * paint DAO's updateImageType with type 2. The work runs on the disk IO executor.
     */
    private static void removeDeletedTopicPaints() {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {

            @Override
            public void run() {
                final AppDatabase instance = AppDatabase.getInstance(AppContext.getContext());
                List<TopicDataEntity> list = instance.topicDataDao().getAll();
                if (list == null || list.isEmpty()) {
                    return;
                }

                // Ids may repeat if a detail appears in more than one topic; they are passed on as
                // they are.
                final List<String> ids = new ArrayList<>();
                for (TopicDataEntity temp : list) {
                    final List<TopicDetail> detailList = temp.getTopicDetailDataList();
                    if (detailList == null || detailList.isEmpty()) {
                        continue;
                    }

                    for (TopicDetail detail : detailList) {
                        ids.add(detail.id);
                    }
                }

                if (ids.isEmpty()) {
                    return;
                }

                // All batches run inside one transaction. The catch records a failure to
                // Crashlytics instead of letting it leave the runnable.
                instance.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PaintDao paintDao = AppDatabase.getInstance(AppContext.getContext()).paintDataDao();
                            int page = 0;
                            final int pageSize = 500;
                            // Batches of 500 keep each query's argument list bounded. For 1200 ids
                            // the pages cover 0–499, 500–999 and 1000–1199, and then 3 * 500 >=
                            // 1200 ends the loop.
                            while (ids.size() > page * pageSize) {
                                int end = Math.min(ids.size(), (page + 1) * pageSize);
                                paintDao.updateImageType(2, ids.subList(page * pageSize, end).toArray(new String[]{}));
                                page++;
                            }
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
            }
        });
    }

    private static void runMigrations(int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            PaintHeadList.resetHeadList();
            // Each step fires only when the jump crosses its version range. Going from 30 to 31
            // turns a bank value of 5 into 50, while starting at 31 skips the step.
            if (oldVersion <= 30 && newVersion >= 31) {
                // multiply timebank to 10x
                final TimeBank timeBank = TimeBank.getInstance();
                timeBank.setValue(timeBank.getValue() * 10);
            }

            if (oldVersion <= 39 && newVersion >= 42) {
                // Remove channel version code
                KeyValueStore.getInstance().remove("channel_version_code");
            }

            if (oldVersion >= 47 && oldVersion < 50 && newVersion >= 50) {
                removeDeletedTopicPaints();
            }

            // Any upgrade from below 59, including the default of 1, deletes that channel and its
            // paint list on the disk IO thread.
            if (oldVersion < 59) {
                OilApplication.getExecutors().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase instance = ((OilApplication) AppContext.getContext()).getPaintRepository().getDatabase();
                        instance.channelDataDao().deleteByChannelId("channel_g3rpa7Zfx9");
                        instance.paintListDataDao().deleteByChannel("channel_g3rpa7Zfx9");
                    }
                });
            }
        }
    }

    public static void upgradeIfNeeded() {
        StoredVersion oldVersion = AppContext.getStoredVersion();
        // A missing stored version counts as 1. Steps that only bound the old version from above,
        // such as the 10x bank step, then apply once the current code reaches them; the 47–49 step
        // does not.
        int oldVersionCode = 1;
        if (oldVersion != null) {
            oldVersionCode = oldVersion.getVersionCode();
        }
        int newVersionCode = AppContext.getCurrentVersion().getVersionCode();
        Timber.i("Old version: " + oldVersionCode + ", new version: " + newVersionCode);
        // Equal or downgraded versions return here, so runMigrations is reached only on a real
        // upgrade.
        if (oldVersionCode >= newVersionCode) {
            return;
        }

        runMigrations(oldVersionCode, newVersionCode);
    }
}
