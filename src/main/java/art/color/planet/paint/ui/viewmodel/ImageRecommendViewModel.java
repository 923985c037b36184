package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import art.color.planet.paint.repository.PaintRepository;

/**
 * Only forwards recommendation show counts for a channel to the shared repository.
 */
public class ImageRecommendViewModel extends BaseViewModel {

    public ImageRecommendViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
    }

    /**
     * 增加推荐图片被展示的次数
     */
    public void increaseRecommendShowCount (String channelId) {
        mDataRepository.incrementRecommendation(channelId);
    }
}
