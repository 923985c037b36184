/*
 * Builds the migration package. It clears the progress-local directory, then walks in-progress
 * artworks, unlocked photos and purchased topics. For each it records a map in a metadata tree and
 * copies paint data and thumbnails into a resource directory. copyAndZipLocalData runs the three
 * copy methods in a fixed order, each appending to its own list under "data", and fires a callback
 * after each step. It then writes the tree as JSON with Gson, zips the resource directory if it
 * holds files, and deletes that directory. copyToResourceDir is the single file-copy path shared
 * by all three methods.
 */
package art.color.planet.paint.module.migrate.m;

import android.text.TextUtils;

import art.color.planet.paint.db.converter.DateConverter;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.repository.TopicDataRepository;
import art.color.planet.paint.repository.TopicDataRepository.TopicItemData;
import art.color.planet.paint.request.bean.TopicDetailData;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.ZipUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**将本地数据库中的绘画数据copy到本地资源目录，
 * 包括已绘画作品，已解锁我的作品和已购买的专题作品*/
public class CopyAndZipLocalDataHelper {
    private DataRepository repository;
    private TopicDataRepository topicDataRepository;
    /**
     * May be null; every notification is guarded by a null check.
     */
    private Callback callback;

    public interface Callback{
        void whenCopyMyArtDataCompleted();
        void whenCopyMyPhotoDataCompleted();
        void whenCopyTopicSelcDataCompleted();
        void whenZipMigrateFileCompleted();
    }

    public CopyAndZipLocalDataHelper(DataRepository repository, TopicDataRepository topicDataRepository, Callback callback) {
        this.repository = repository;
        this.topicDataRepository = topicDataRepository;
        this.callback = callback;
    }

    /**
     * Appends one map per in-progress entity, added to the list before being filled. Progress of 1
     * or more records only the "finished" status. Otherwise it records progress and URLs, loads
     * the entity again by id and copies its files.
     */
    private void copyMyArtData(List<Object> list) throws IOException {
        List<PaintDataEntity> list2 = repository.queryProgressedPaintDataEntity();
        if(list2 == null) return;
        for (PaintDataEntity paintDataEntity : list2) {
            String s = paintDataEntity.getItemId();
            Map<String, Object> map1 = new HashMap<>();
            list.add(map1);
            map1.put("item_id", s);
            map1.put("algo_version", paintDataEntity.getAlgoVersion());
            if(paintDataEntity.getProgress() >= 1f){
                map1.put("status", "finished");
            }else{
                map1.put("status", "painting");
                map1.put("progress", paintDataEntity.getProgress());
                map1.put("source_url", paintDataEntity.getUrl());
                map1.put("thumb_url", paintDataEntity.getThumbUrl());
                //copy原图jsonList数据和缩略图
                PaintDataEntity p = repository.queryPaintDataEntityById(s);
                copyToResourceDir(p);
            }
        }
    }

    /**
     * Photos always record both URLs but never algo_version. Progress 0 gives "ready" with no
     * files copied. Progress of 1 or more gives "finished" and copies from the listed entity
     * itself. Anything between gives "painting" and copies from an entity reloaded by id.
     */
    private void copyMyPhotoData(List<Object> list)throws IOException{
        List<PaintDataEntity> list2 = repository.queryUnlockedMyPhotoPaintDataEntity();
        if(list2 == null) return;
        for (PaintDataEntity paintDataEntity : list2) {
            String itemId = paintDataEntity.getItemId();
            Map<String, Object> map1 = new HashMap<>();
            list.add(map1);
            map1.put("item_id", itemId);
            map1.put("source_url", paintDataEntity.getUrl());
            map1.put("thumb_url", paintDataEntity.getThumbUrl());
            float progress = paintDataEntity.getProgress();
            if(progress == 0){
                map1.put("status", "ready");
            }else if(progress >= 1f){
                map1.put("status", "finished");
                //copy缩略图
                copyToResourceDir(paintDataEntity);
            } else{
                map1.put("status", "painting");
                map1.put("progress", progress);
                //copy原图jsonList数据和缩略图
                PaintDataEntity p = repository.queryPaintDataEntityById(itemId);
                copyToResourceDir(p);
            }
        }
    }

    /**
     * A null entity is skipped. Paint data is written only when non-empty, joined to one string by
     * DateConverter.toString. The thumbnail copy is attempted whether or not paint data existed.
     */
    private void copyToResourceDir(PaintDataEntity p) throws IOException{
        if(p == null)return;
        String itemId = p.getItemId();
        List<String> paintData = p.getPaintData();
        if(paintData != null && !paintData.isEmpty()) {
            FileUtils.writeStringToFile(FileHelper.getProgressLocalResourcePaintDataFile(itemId)
                    , DateConverter.toString(paintData));
        }
        //copy缩略图
        FileUtils.copyFile(FileHelper.getThumbnailFile(itemId), FileHelper.getProgressLocalResourceThumbFile(itemId));
    }        

    /**
     * Every purchased topic gets a map with its id and an img_progress list, even when later
     * checks skip it. The same list of progressed topic items is scanned against each topic's
     * detail ids. For example, if a topic lists ids A and B and only B is in progress,
     * img_progress gets one entry, for B.
     */
    private void copyTopicSelcData(List<Object> list)throws IOException{
        List<TopicItemData> list2 = topicDataRepository.queryPurchasedTopicItemDataList();
        if(list2 == null) return;
        List<PaintDataEntity> p = repository.queryProgressedTopicPaintDataEntity();
        for (TopicItemData tp: list2) {
            Map<String, Object> map1 = new HashMap<>();
            list.add(map1);

            String id = tp.getId();
            map1.put("id", id);
            List imgProgressList = new ArrayList<>();
            map1.put("img_progress", imgProgressList);
            TopicDataEntity topicDataEntity = topicDataRepository.queryTopicDataEntity(id);
            // The topic's map is already in the list, so a topic without a stored entity or
            // details still appears with an empty img_progress.
            if(topicDataEntity == null) continue;
            if(topicDataEntity.getTopicDetailDataList() == null || p == null) continue;

            for (PaintDataEntity paintDataEntity : p) {

                for (TopicDetailData topicDetailData : topicDataEntity.getTopicDetailDataList()) {
                    String s = topicDetailData.id;
                    // TextUtils.equals treats two nulls as equal and a single null as unequal.
                    if (!TextUtils.equals(s, paintDataEntity.getItemId())) {
                        continue;
                    }

                    Map<String, Object> map2 = new HashMap<>();
                    imgProgressList.add(map2);

                    map2.put("item_id", s);
                    map2.put("algo_version", paintDataEntity.getAlgoVersion());
                    if (paintDataEntity.getProgress() >= 1f) {
                        map2.put("status", "finished");
                    } else {
                        map2.put("status", "painting");
                        map2.put("progress", paintDataEntity.getProgress());
                        map2.put("source_url", paintDataEntity.getUrl());
                        map2.put("thumb_url", paintDataEntity.getThumbUrl());

                        //copy原图jsonList数据和缩略图
                        PaintDataEntity p2 = repository.queryPaintDataEntityById(s);
                        copyToResourceDir(p2);
                    }

                }
            }
        }

    }        

    /**
     * Deleting the whole progress-local directory first keeps files from an earlier run out of
     * this package.
     */
    public void copyAndZipLocalData() throws Exception {
        FileHelper.deleteFile(FileHelper.getProgressLocalDir());
        //写入本地metadata数据文件，并copy和zip本地所有绘画数据到资源文件夹中
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map2 = new HashMap<>();
        map.put("data", map2);
        List<Object> my_art_list = new ArrayList<>();
        List<Object> my_photo_list = new ArrayList<>();
        // 专题列表
        List<Object> selectionList = new ArrayList<>();
        map2.put("my_art", my_art_list);
        map2.put("my_photo", my_photo_list);
        map2.put("selection", selectionList);
        copyMyArtData(my_art_list);
        if(this.callback != null){
            this.callback.whenCopyMyArtDataCompleted();
        }
        copyMyPhotoData(my_photo_list);
        if(this.callback != null){
            this.callback.whenCopyMyPhotoDataCompleted();
        }
        copyTopicSelcData(selectionList);
        if(this.callback != null){
            this.callback.whenCopyTopicSelcDataCompleted();
        }
        //判断是否含有需要迁移的数据，没有则直接返回
        boolean hasResourceFiles = !my_art_list.isEmpty() || !my_photo_list.isEmpty() || !selectionList.isEmpty();
        if(!hasResourceFiles){
            return;
        }
        //写入本地metadata文件
        String output1 = new Gson().toJson(map);
        // Metadata is written whenever any list has entries, even if no file was copied, for
        // example when every photo is "ready".
        FileUtils.writeStringToFile(FileHelper.getProgressLocalMetaDataFile(), output1);

        File progressLocalResourceDir = FileHelper.getProgressLocalResourceDir();
        //判断上面本地资源文件夹中是否有数据，如果有数据，则压缩
        boolean hasData = progressLocalResourceDir.list().length > 0;
        if(hasData){
            //压缩Progress本地资源文件夹
            ZipUtils.ZipFolder(progressLocalResourceDir.getPath(), FileHelper.getProgressLocalResourceFile().getPath());
            if(this.callback != null){
                this.callback.whenZipMigrateFileCompleted();
            }
        }
        //删除资源文件夹
        FileHelper.deleteFile(progressLocalResourceDir);
    }
}
