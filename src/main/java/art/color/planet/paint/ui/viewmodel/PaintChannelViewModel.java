/*
 * Fetches the channel list from the server at most once until reset, keyed by a stored channel
 * version code, and mirrors it into the local database. loadChannelDataList is guarded by a
 * success flag and by the in-flight request field. An unchanged response only stores the new
 * version. An updated one is rebuilt on the disk executor, keeping each channel's paging state,
 * and saved before the flags and version change on the main thread. updateChannelDataList reads
 * the saved channels back and posts them to the LiveData that screens observe.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.network.PageRequest;
import art.color.planet.paint.remote.model.PaintChannelItem;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.repository.PaintRepository;

import com.calvara.app.base.util.KeyValueStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintChannelViewModel extends BaseViewModel {

    /**
     * Filled only by updateChannelDataList; loadChannelDataList writes the database but never
     * posts here, so a screen sees refreshed channels only after updateChannelDataList runs.
     */
    private final MutableLiveData<List<ChannelDataEntity>> channelDataListLiveData = new MutableLiveData<>();
    /**
     * Set once a response is handled; while true, loadChannelDataList returns at once until
     * resetChannelListQuerySuccess clears it.
     */
    private       boolean                                  channelListQuerySuccess = false;
    /**
     * Non-null while a request is in flight, which blocks duplicate requests; each completion path
     * sets it back to null.
     */
    private PageRequest paintChannelListConnection;
    /**
     * Key for the last channel version the server returned; 0 is sent when nothing has been stored
     * yet.
     */
    public static final String PREF_CHANNEL_VERSION_CODE = "channel_version_code";

    public PaintChannelViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
    }

    public LiveData<List<ChannelDataEntity>> getChannelDataListLiveData() {
        return channelDataListLiveData;
    }

    public void loadChannelDataList() {
        if (channelListQuerySuccess) {
            return;
        }
        if (paintChannelListConnection != null) {
            return;
        }
        // Sending the stored version lets the server reply with isUpdate 0 when the list has not
        // changed.
        long channelVersionCode2 = KeyValueStore.getInstance().getLong(PREF_CHANNEL_VERSION_CODE, 0L);
        paintChannelListConnection = new PageRequest(channelVersionCode2,
                ((result, fromCache, data) -> {
                    // On failure or missing data only the request field is cleared, so a later
                    // call can retry while the success flag stays false.
                    if (!result || data == null) {
                        paintChannelListConnection = null;
                        return;
                    }
                    // The returned version is still stored, so the next request compares against
                    // it.
                    if (data.isUpdate == 0) {
                        //没有更新，不用操作
                        channelListQuerySuccess = true;
                        KeyValueStore.getInstance().putLong(PREF_CHANNEL_VERSION_CODE, data.channelVersionCode);
                        paintChannelListConnection = null;
                    } else {
                        // Database reads and writes run on the disk executor; the flags are
                        // changed only afterwards, on the main thread.
                        OilApplication.getAppExecutors().diskIO().execute(() -> {
                            // Keyed by channel id so each incoming channel finds its old row in
                            // one lookup; if ids repeat in the database, the last row wins.
                            Map<String, ChannelDataEntity> dbChannelIdEntityMap = new HashMap<>();
                            List<ChannelDataEntity>        dbChannelList        = mDataRepository.getChannels();
                            //先记录旧channelid map
                            for (ChannelDataEntity dbChannel : dbChannelList) {
                                dbChannelIdEntityMap.put(dbChannel.getChannelId(), dbChannel);
                            }

                            List<ChannelDataEntity> channelList = new ArrayList<>();
                            for (int i = 0; i < data.channels.size(); i++) {
                                PaintChannelItem     channel       = data.channels.get(i);
                                ChannelDataEntity    channelData   = new ChannelDataEntity();

                                channelData.setChannelId(channel.channelId);
                                channelData.setChannelData(channel);
                                // Order follows the server list position, e.g. the third channel
                                // gets order id 2.
                                channelData.setOrderId(i);

                                ChannelDataEntity dbChannel = dbChannelIdEntityMap.get(channelData.getChannelId());
                                // Channels not already in the database keep the entity's default
                                // version code, cursor and request date.
                                if (dbChannel != null) {
                                    //记录旧的数据的DataVersionCode，Cursor，RequestDate
                                    channelData.setDataVersionCode(dbChannel.getDataVersionCode());
                                    channelData.setCursor(dbChannel.getCursor());
                                    channelData.setRequestDate(dbChannel.getRequestDate());
                                }
                                channelList.add(channelData);
                            }
                            // Saved before the version is stored, so the stored version never runs
                            // ahead of the saved rows.
                            mDataRepository.saveChannels(channelList);

                            OilApplication.getAppExecutors().mainThread().execute(() -> {
                                channelListQuerySuccess = true;
                                KeyValueStore.getInstance().putLong(PREF_CHANNEL_VERSION_CODE, data.channelVersionCode);
                                paintChannelListConnection = null;
                            });
                        });
                    }
                }));
        // The field is assigned before execute, so a callback that runs immediately can still
        // clear it.
        paintChannelListConnection.execute();
    }

    /**
     * Returns cached paints from the repository; an IOException or a null result gives an empty
     * list, so callers never receive null.
     */
    public List<PaintItem> queryPaintHeadBannerDataCache() {
        List<PaintItem> dataList = null;
        try {
            dataList = mDataRepository.loadPaints();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList;
    }


    /**
     * Lets the next loadChannelDataList call reach the server again, though a request still in
     * flight continues to block it.
     */
    public void resetChannelListQuerySuccess() {
        channelListQuerySuccess = false;
    }

    /**
     * Runs on the disk executor, so it must use postValue rather than setValue.
     */
    public void updateChannelDataList() {
        OilApplication.getAppExecutors().diskIO().execute(() ->
                channelDataListLiveData.postValue(mDataRepository.getChannels())
        );
    }
}
