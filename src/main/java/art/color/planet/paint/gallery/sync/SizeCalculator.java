package art.color.planet.paint.gallery.sync;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.progress.data.Tally;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.repository.TopicRepository.TopicItem;
import art.color.planet.paint.storage.PaintFiles;

import java.util.List;

/**
 * Adds into Tally.fileSize over the same three paint sets that SyncManager.sync exports.
 */
public class SizeCalculator {
    private final String tag = SizeCalculator.class.getSimpleName();
    private TopicRepository groups;
    private PaintRepository repository;

    public SizeCalculator(PaintRepository paintRepository, TopicRepository topicRepository) {
        this.repository = paintRepository;
        this.groups = topicRepository;
    }

    /**
     * myArtCount is every unsynced paint, but only unfinished ones add to fileSize. Example:
     * getFinishPath() of 25 adds 200, plus the thumbnail's calculateSize.
     */
    private Tally measureArtworks(List<PaintDataEntity> paints) throws Exception {
        Tally tally = new Tally();
        if (paints == null || paints.isEmpty()) {
            return tally;
        }
        tally.myArtCount = paints.size();
        for (PaintDataEntity item : paints) {
            if (!item.isFinished()) {
                tally.fileSize = tally.fileSize + (item.getFinishPath() * 8);
                tally.fileSize += PaintFiles.calculateSize(PaintFiles.getThumbnailFile(item.getItemId()));
            }
        }
        return tally;
    }

    /**
     * myPhotoCount counts every favorite, but only those with getFinishPath() above 0 add anything.
     * Their thumbnail counts even when finished; the finishPath * 8 part counts only when not.
     */
    private Tally measurePhotos(List<PaintDataEntity> paints) throws Exception {
        Tally tally = new Tally();
        if (paints == null || paints.isEmpty()) {
            return tally;
        }
        tally.myPhotoCount = paints.size();
        for (PaintDataEntity paint : paints) {
            if (paint.getFinishPath() > 0) {
                if (!paint.isFinished()) {
                    tally.fileSize += paint.getFinishPath() * 8;
                }
                tally.fileSize += PaintFiles.calculateSize(PaintFiles.getThumbnailFile(paint.getItemId()));
            }
        }
        return tally;
    }

    /**
     * selectionCount is the number of unlocked topics. With no topics, recent paints are not measured
     * at all. Each unfinished recent paint counts once, whether or not a topic lists it.
     */
    private Tally measureSelections(List<TopicItem> topics, List<PaintDataEntity> paints) throws Exception {
        Tally tally = new Tally();
        if (topics == null || topics.isEmpty()) {
            return tally;
        }
        tally.selectionCount = topics.size();
        if (paints == null || paints.isEmpty()) {
            return tally;
        }
        for (PaintDataEntity paint : paints) {
            if (!paint.isFinished()) {
                tally.fileSize = tally.fileSize + (paint.getFinishPath() * 8);
                tally.fileSize += PaintFiles.calculateSize(PaintFiles.getThumbnailFile(paint.getItemId()));
            }
        }
        return tally;
    }

    /**
     * Returns null if any step throws, dropping the partial sums, so callers must handle null. The
     * repository calls sit outside the try blocks, so their exceptions propagate.
     */
    public Tally measure() {
        Tally tally = new Tally();
        List<PaintDataEntity> paints = repository.getUnsyncedPaints();

        Tally computeData = null;
        try {
            computeData = measureArtworks(paints);
        } catch (Exception e) {
            return null;
        }
        tally.myArtCount = computeData.myArtCount;
        // fileSize accumulates across all three steps, while each count is copied once.
        tally.fileSize += computeData.fileSize;

        List<PaintDataEntity> favoritePaints = repository.getFavoritePaints();
        Tally measurePhotos = null;
        try {
            measurePhotos = measurePhotos(favoritePaints);
        } catch (Exception e2) {
            return null;
        }
        tally.myPhotoCount = measurePhotos.myPhotoCount;
        tally.fileSize += measurePhotos.fileSize;

        List<TopicItem> topics = groups.getUnlockedTopics();
        List<PaintDataEntity> recentUnlockPaints = repository.getRecentPaints();
        Tally measureSelections = null;
        try {
            measureSelections = measureSelections(topics, recentUnlockPaints);
        } catch (Exception e3) {
            return null;
        }
        tally.selectionCount = measureSelections.selectionCount;
        tally.fileSize += measureSelections.fileSize;
        return tally;
    }
}
