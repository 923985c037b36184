/*
 * Loads painting progress for the migrate screen from the local device or the cloud and posts it
 * as a MigratePaintVo to paintLiveData. curModel decides which source's results get posted, and
 * results arriving for the other source are dropped. In local mode a background thread also posts
 * the current time each second to localTimeLiveData, pausing on countLock while isOkToCount is
 * false. Lifecycle callbacks and setCurModel switch that flag. Upload and download hand the last
 * loaded local Tally or cloud ProgressData to MigrateManager.
 */
package art.color.planet.paint.module.migrate.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.StatsProvider;
import art.color.planet.paint.gallery.sync.SyncController;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.module.migrate.v.vo.MigratePaintVo;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.utils.DateFormatter;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

// 处理数据云同步的业务逻辑
public class MigrateViewModel extends BaseViewModel implements LifecycleObserver {

    private MutableLiveData<MigratePaintVo> paintLiveData;

    private MutableLiveData<String> localTimeLiveData;

    private StatsProvider handleLocalRepository;

    private SyncController handleCloudRepository;

    /**
     * Starts as CLOUD, so isOkToCount starts false and the clock thread waits until
     * setCurModel(LOCAL) runs, or onResume runs in local mode.
     */
    private SyncStates.Source2 curModel = SyncStates.Source2.CLOUD;

    /**
     * Set on the calling thread and cleared on the callback or disk thread; while set, a second
     * load request returns without starting another.
     */
    private volatile boolean isGettingCloudData = false;
    private volatile boolean isGettingLocalData = false;

    /**
     * Once non-null, loadDataFromLocal reposts it without reading the disk again; uploadToCloud
     * passes it on, null until a local read has finished.
     */
    private Tally localPaintData = null;
    /**
     * Last cloud result, kept whether or not the request succeeded.
     */
    private ProgressData getProgressData = null;

    // 处理时间的线程
    private Thread countTimeThread;
    // 计时线程锁对象
    private final Object countLock = new Object();
    // 计数标志
    private boolean isOkToCount = SyncStates.Source2.LOCAL.equals(curModel);

    public MigrateViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
        paintLiveData = new MutableLiveData<>();
        handleLocalRepository = new StatsProvider();

        // 获取云端数据的实现
        handleCloudRepository = new SyncController();
        handleCloudRepository.setListener(new SyncController.ResultListener() {
            @Override
            public void onResult(boolean success, ProgressData progressData) {
                getProgressData = progressData;
                    // Posted only while cloud is the current source; a failure posts an unselected
                    // empty entry.
                    if (SyncStates.Source2.CLOUD.equals(curModel)) {
                        if (success) {
                            paintLiveData.postValue(new MigratePaintVo(getProgressData, true));
                        } else {
                            paintLiveData.postValue(new MigratePaintVo(false));
                        }
                    }
                isGettingCloudData = false;
            }
        });

        localTimeLiveData = new MutableLiveData<>();
        // 计时线程
        countTimeThread = new Thread() {
            @Override
            public void run() {
                // Catching InterruptedException clears the interrupt flag, so the catch sets it
                // again and this loop check ends the thread.
                while(!this.isInterrupted()) {
                    try {
                        synchronized (countLock) {
                            // Waits while counting is off, until notifyAll from onResume,
                            // setCurModel(LOCAL) or onDestory.
                            if (!isOkToCount) {
                                countLock.wait();
                            }
                        }
                        refreshLocalDeviceTime();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        this.interrupt();
                    }
                }
            }
        };
    }

    private void refreshLocalDeviceTime() {
        // Called on the clock thread, so the value is posted instead of set directly.
        String dateText = DateFormatter.formatDate(System.currentTimeMillis(), "yyyy/MM/dd \nHH:mm:ss", UiUtils.getLocale(AppContext.getContext()));
        localTimeLiveData.postValue(dateText);
    }
    
    public boolean downloadFromCloud() {
        return MigrateManager.getInstance().startDownloadTask(getProgressData);
    }

    public SyncStates.Source2 getCurModel() {
        return curModel;
    }

    public MutableLiveData<String> getLocalTimeLiveData() {
        return localTimeLiveData;
    }

    public MutableLiveData<MigratePaintVo> getPaintLiveData() {
        return paintLiveData;
    }

    public void loadDataFromCloud() {
        // 没必要多次拉取同一份数据
        if (isGettingCloudData) return;
        isGettingCloudData = true;
        handleCloudRepository.start();
    }

    /**
     * Returns true only when a new disk read is started; it returns false when the cached stats
     * were reposted or a read is already running.
     */
    public boolean loadDataFromLocal() {
        if (localPaintData != null) {
            paintLiveData.postValue(new MigratePaintVo(localPaintData, true));
            return false;
        }
        if (isGettingLocalData) return false;
        isGettingLocalData = true;
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // If the mode left LOCAL before the task ran, nothing is read or posted and
                // localPaintData stays null.
                if (SyncStates.Source2.LOCAL.equals(curModel)) {
                    localPaintData = handleLocalRepository.getStats();
                    if (localPaintData == null) {
                        paintLiveData.postValue(new MigratePaintVo(false));
                    } else {
                        paintLiveData.postValue(new MigratePaintVo(localPaintData, true));
                    }
                }
                isGettingLocalData = false;
            }
        });
        return true;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate()  {
        this.countTimeThread.start();
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestory()  {
        // Releases the thread if it is waiting, then interrupts it so the loop exits.
        this.isOkToCount = true;
        synchronized(countLock) {
            this.countLock.notifyAll();
        }
        if (this.countTimeThread != null) {
            this.countTimeThread.interrupt();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause()  {
        // The clock thread sees this at its next loop check and then waits.
        this.isOkToCount = false;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume()  {
        // Resuming restarts the clock only in local mode.
        if(!SyncStates.Source2.LOCAL.equals(curModel)) return;
        this.isOkToCount = true;
        synchronized(countLock) {
            this.countLock.notifyAll();
        }
    }

    public void setCurModel(SyncStates.Source2 model) {
        curModel = model;
        if (SyncStates.Source2.LOCAL.equals(model)) {
            this.isOkToCount = true;
            synchronized(countLock) {
                this.countLock.notifyAll();
            }
        } else {
            // Cloud mode stops the clock at its next loop check.
            this.isOkToCount = false;
        }
    }

    public boolean uploadToCloud() {
        return  MigrateManager.getInstance().startUploadTask(localPaintData);
    }
}
