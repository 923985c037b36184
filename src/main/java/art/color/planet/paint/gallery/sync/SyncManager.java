/*
 * Exports the local paint library for sync. Unsynced paints, favorite paints and unlocked topics
 * with their matching recent paints each become a list of string-keyed maps, and sync serializes
 * them with Gson into a metadata file. While the lists are built, unfinished items and finished
 * favorites have their paint-data ids and thumbnail written to per-item local files through
 * PaintFiles. Afterwards the local resource directory is zipped if it has entries, then removed,
 * and the listener hears of each stage in a fixed order.
 */
package art.color.planet.paint.gallery.sync;

import android.text.TextUtils;

import art.color.planet.paint.db.converter.Converters;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.repository.TopicRepository.TopicItem;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.utils.DataRequest;
import art.color.planet.paint.utils.FileUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncManager {
    private PaintRepository repository;
    /**
     * Optional; every callback site checks it for null first.
     */
    private SyncListener listener;
    private TopicRepository groups;

    /**
     * sync calls these in the order onArtworksLoaded, onPhotosLoaded, onSelectionsLoaded, then
     * onFilesMoved only when a zip was made.
     */
    public interface SyncListener {
        void onSelectionsLoaded();

        void onPhotosLoaded();

        void onFilesMoved();

        void onArtworksLoaded();
    }

    public SyncManager(PaintRepository repository, TopicRepository groupRepository, SyncListener listener) {
        this.repository = repository;
        this.groups = groupRepository;
        this.listener = listener;
    }

    private void addArtworkItems(List<Object> artworks) throws IOException {
        List<PaintDataEntity> paints = repository.getUnsyncedPaints();
        if (paints == null) {
            return;
        }
        for (PaintDataEntity paint : paints) {
            String paintId = paint.getItemId();
            HashMap<String, Object> item = new HashMap<>();
            artworks.add(item);
            item.put("item_id", paintId);
            item.put("algo_version", paint.getAlgoVersion());
            // A progress of 1.0 or more marks the item finished, and only its id and algo_version
            // are kept. For example, 0.4 gives "painting" with progress 0.4 and both URLs.
            if (paint.getProgress() >= 1.0f) {
                item.put("status", "finished");
            } else {
                item.put("status", "painting");
                item.put("progress", paint.getProgress());
                item.put("source_url", paint.getUrl());
                item.put("thumb_url", paint.getThumbUrl());
                // The entity is read again by id, so files come from the stored copy; a null
                // lookup writes nothing.
                deleteItemFiles(repository.getPaintById(paintId));
            }
        }
    }

    private void addPhotoItems(List<Object> photos) throws IOException {
        List<PaintDataEntity> paints = repository.getFavoritePaints();
        if (paints == null) {
            return;
        }
        for (PaintDataEntity paint : paints) {
            String paintId = paint.getItemId();
            HashMap<String, Object> item = new HashMap<>();
            photos.add(item);
            item.put("item_id", paintId);
            item.put("source_url", paint.getUrl());
            item.put("thumb_url", paint.getThumbUrl());
            float progress = paint.getProgress();
            // Three cases: exactly 0.0 gives "ready" with no files, 1.0 or more gives "finished"
            // and copies files from the list entity itself, and anything between gives "painting"
            // with files from the entity read again by id.
            if (progress == 0.0f) {
                item.put("status", "ready");
            } else if (progress >= 1.0f) {
                item.put("status", "finished");
                deleteItemFiles(paint);
            } else {
                item.put("status", "painting");
                item.put("progress", progress);
                deleteItemFiles(repository.getPaintById(paintId));
            }
        }
    }

    /**
     * Writes the paint-data ids as one comma-joined line to the id map file, but only when there
     * are any, then always copies the thumbnail to the local image file. An IOException stops the
     * whole sync.
     */
    private void deleteItemFiles(PaintDataEntity paint) throws IOException {
        if (paint == null) {
            return;
        }
        String paintId = paint.getItemId();
        List<String> paintDataIds = paint.getPaintData();
        if (paintDataIds != null && !paintDataIds.isEmpty()) {
            FileUtils.writeText(PaintFiles.getLocalIdMapFile(paintId),
                    Converters.joinCommaList(paintDataIds));
        }
        FileUtils.copyFile(PaintFiles.getThumbnailFile(paintId), PaintFiles.getLocalImageFile(paintId));
    }

    /**
     * Recent paints are fetched once and matched against every topic's detail list.
     */
    private void addSelectionItems(List<Object> selections) throws IOException {
        List<TopicItem> unlockedTopics = groups.getUnlockedTopics();
        if (unlockedTopics == null) {
            return;
        }
        // 遍历分组信息，并找到对应分组的作品信息
        List<PaintDataEntity> artworks = repository.getRecentPaints();
        for (TopicItem topic : unlockedTopics) {
            HashMap<String, Object> item = new HashMap<>();
            // The map joins the output before any checks, so a topic with no stored entity, no
            // details or no recent paints still appears with an empty img_progress list.
            selections.add(item);
            String topicId = topic.getId();
            item.put("id", topicId);
            List<Map<String, Object>> items = new ArrayList<>();
            item.put("img_progress", items);
            TopicDataEntity topicEntity = groups.getTopic(topicId);
            if (topicEntity == null || topicEntity.getTopicDetailDataList() == null) {
                continue;
            }
            if (artworks == null) {
                continue;
            }
            // Recent paints form the outer loop, so entries follow recent-paint order. A paint
            // whose id appears twice in a topic's details is added twice. TextUtils.equals treats
            // two null ids as equal.
            for (PaintDataEntity artwork : artworks) {
                for (TopicDetail detail : topicEntity.getTopicDetailDataList()) {
                    String itemId = detail.id;
                    if (!TextUtils.equals(itemId, artwork.getItemId())) {
                        continue;
                    }
                    HashMap<String, Object> result = new HashMap<>();
                    items.add(result);
                    result.put("item_id", itemId);
                    result.put("algo_version", artwork.getAlgoVersion());
                    if (artwork.getProgress() >= 1.0f) {
                        result.put("status", "finished");
                    } else {
                        result.put("status", "painting");
                        result.put("progress", artwork.getProgress());
                        result.put("source_url", artwork.getUrl());
                        result.put("thumb_url", artwork.getThumbUrl());
                        deleteItemFiles(repository.getPaintById(itemId));
                    }
                }
            }
        }
    }

    /**
     * Any exception from a step ends the export there, so later steps and their listener calls do
     * not run.
     */
    public void sync() throws Exception {
        // 清空本地同步目录
        PaintFiles.deleteRecursively(PaintFiles.getLocalDir());
        // The output shape is {"data": {"my_art": [...], "my_photo": [...], "selection": [...]}};
        // the three lists are put in the map before they are filled.
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> list = new HashMap<>();
        data.put("data", list);
        List<Object> artworks = new ArrayList<>();
        List<Object> photos = new ArrayList<>();
        List<Object> selections = new ArrayList<>();
        list.put("my_art", artworks);
        list.put("my_photo", photos);
        list.put("selection", selections);
        // 1.添加我的作品信息
        addArtworkItems(artworks);
        if (listener != null) {
            listener.onArtworksLoaded();
        }
        // 2.添加收藏图片信息（或者还没开始涂色）
        addPhotoItems(photos);
        if (listener != null) {
            listener.onPhotosLoaded();
        }
        // 3. 已解锁分组信息
        addSelectionItems(selections);
        if (listener != null) {
            listener.onSelectionsLoaded();
        }
        // 如果任何数据都没有，则什么也不用做
        if (artworks.size() > 0 || photos.size() > 0 || selections.size() > 0) {
            Gson gson = new Gson();
            String metaData = gson.toJson(data);
            FileUtils.writeText(PaintFiles.getLocalMetaFile(), metaData);
            File resourceDir = PaintFiles.getLocalResourceDir();
            // Zips only when the resource directory has at least one entry, and only then is
            // onFilesMoved called.
            if (resourceDir.list().length > 0) {
                // 压缩压缩包
                DataRequest.zip(resourceDir.getPath(),
                        PaintFiles.getLocalResourceZip().getPath());
                if (listener != null) {
                    listener.onFilesMoved();
                }
            }
            // The unzipped resource directory is removed whether or not a zip was made; the
            // metadata file is kept.
            PaintFiles.deleteRecursively(resourceDir);
        }
    }
}
