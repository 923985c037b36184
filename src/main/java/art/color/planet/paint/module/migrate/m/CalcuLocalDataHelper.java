/*
 * Estimates how much local painting data a migration would carry: counts of in-progress artworks,
 * unlocked photos and purchased topics, plus a byte total. calcuLocalData queries the repositories
 * and passes each list to a private helper. Each helper builds a partial CalcuPaintDataBean, and
 * calcuLocalData copies its count and adds its calcuSize into one result. An item's size is
 * getFinishPath() times 8 plus its thumbnail file size. If any helper throws, the whole call
 * returns null rather than a partial result.
 */
package art.color.planet.paint.module.migrate.m;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.module.migrate.m.bean.CalcuPaintDataBean;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.repository.TopicDataRepository;
import art.color.planet.paint.repository.TopicDataRepository.TopicItemData;

import java.util.List;

/**计算本地数据库中的绘画数据，包括已绘画作品，已解锁我的作品和已购买的专题作品 */
public class CalcuLocalDataHelper {
    private final String TAG = getClass().getSimpleName();
    private DataRepository repository;
    private TopicDataRepository topicDataRepository;

    public CalcuLocalDataHelper(DataRepository repository, TopicDataRepository topicDataRepository) {
        this.repository = repository;
        this.topicDataRepository = topicDataRepository;
    }

    /**
     * Every entity adds to myArtCount, but only unfinished ones add size. For example,
     * getFinishPath() of 100 adds 800 plus the thumbnail size. A null or empty list returns a
     * fresh bean.
     */
    private CalcuPaintDataBean calcuMyArtData(List<PaintDataEntity> progresses) throws Exception {
        CalcuPaintDataBean result = new CalcuPaintDataBean();
        if(progresses == null || progresses.isEmpty()){
            return result;
        }
        result.myArtCount = progresses.size();
        long count = 0;
        for(PaintDataEntity entity:progresses){
            if(!entity.isFinished()) {//仅计算未完成的作品的绘画数据和缩略图大小
                count += (long)(entity.getFinishPath()*8);
                count += FileHelper.queryFileSize(FileHelper.getThumbnailFile(entity.getItemId()));
            }
        }
        result.calcuSize += count ;
        return result;
    }

    /**
     * Unlike the art helper, only entities with getFinishPath() above 0 add size. The thumbnail
     * size is added even when the photo is finished, and path data only when it is unfinished.
     * myPhotoCount still counts every unlocked photo, including untouched ones.
     */
    private CalcuPaintDataBean calcuMyPhotoCount(List<PaintDataEntity> progresses)throws Exception{
        CalcuPaintDataBean result = new CalcuPaintDataBean();
        if(progresses == null || progresses.isEmpty()){
            return result;
        }
        result.myPhotoCount = progresses.size();
        long count = 0;
        for(PaintDataEntity entity:progresses){
            if (entity.getFinishPath() > 0) {
                if(!entity.isFinished()) {
                    count += (long) (entity.getFinishPath() * 8);
                }
                count += FileHelper.queryFileSize(FileHelper.getThumbnailFile(entity.getItemId()));
            }
        }
        result.calcuSize += count ;
        return result;
    }

    /**
     * selectionCount comes from the purchased-topic list, while size comes from the separate list
     * of progressed topic items. An empty topic list returns before any size is summed, even if
     * progresses has entries.
     */
    private CalcuPaintDataBean calcuTopicSelcCount(List<TopicItemData> topicProgresses
            , List<PaintDataEntity> progresses)throws Exception{
        CalcuPaintDataBean result = new CalcuPaintDataBean();
        if(topicProgresses == null || topicProgresses.isEmpty()){
            return result;
        }
        result.selectionCount = topicProgresses.size();
        //计算文件总大小
        if(progresses != null && !progresses.isEmpty()){
            long count = 0;
            for(PaintDataEntity entity:progresses){
                if(!entity.isFinished()) {//仅计算未完成的作品的绘画数据和缩略图大小
                    count += (long) (entity.getFinishPath() * 8);
                    count += FileHelper.queryFileSize(FileHelper.getThumbnailFile(entity.getItemId()));
                }
            }
            result.calcuSize += count ;
        }
        return result;
    }        

    /**
     * The repository queries sit outside the try blocks, so their exceptions propagate instead of
     * producing null.
     */
    public CalcuPaintDataBean calcuLocalData(){
        CalcuPaintDataBean calcuResult = new CalcuPaintDataBean();
        List<PaintDataEntity> onProgressMyArts = repository.queryProgressedPaintDataEntity();
        CalcuPaintDataBean calcu;
        try {
            calcu = calcuMyArtData(onProgressMyArts);
        } catch (Exception e) {
            // Totals gathered so far are discarded; callers must treat null as a failed
            // calculation.
            return null;
        }
        calcuResult.myArtCount = calcu.myArtCount;
        calcuResult.calcuSize += calcu.calcuSize;

        List<PaintDataEntity> onProgressMyPhotos = repository.queryUnlockedMyPhotoPaintDataEntity();

        try {
            calcu = calcuMyPhotoCount(onProgressMyPhotos);
        } catch (Exception e) {
            return null;
        }
        calcuResult.myPhotoCount = calcu.myPhotoCount;
        calcuResult.calcuSize += calcu.calcuSize;

        List<TopicItemData> purchasedTopic = topicDataRepository.queryPurchasedTopicItemDataList();
        List<PaintDataEntity> onProgressTopics = repository.queryProgressedTopicPaintDataEntity();

        try {
            calcu = calcuTopicSelcCount(purchasedTopic, onProgressTopics);
        } catch (Exception e) {
            return null;
        }

        calcuResult.selectionCount = calcu.selectionCount;
        calcuResult.calcuSize += calcu.calcuSize;

        return calcuResult;
    }
}
