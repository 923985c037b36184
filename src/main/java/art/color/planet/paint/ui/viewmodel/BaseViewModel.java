/*
 * Base for the app's view models: it holds the shared paint repository and exposes that
 * repository's database DAOs to subclasses. It also has a factory that builds each listed view
 * model with the same application and repository. The factory reads the repository from the
 * application object once, at construction. create then picks the class by identity and passes
 * both values into the matching constructor.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.dao.ChannelDao;
import art.color.planet.paint.db.dao.DailyDao;
import art.color.planet.paint.db.dao.PaintDao;
import art.color.planet.paint.db.dao.PaintListDao;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.module.migrate.vm.MigrateViewModel;

/**
 * Subclasses reach data only through mDataRepository; the DAO getters below ask its database for a
 * DAO on every call rather than caching one.
 */
public class BaseViewModel extends AndroidViewModel {

    protected PaintRepository mDataRepository;

    public BaseViewModel(@NonNull Application application, PaintRepository mDataRepository) {
        super(application);
        this.mDataRepository = mDataRepository;
    }

    /**
     * Each getter calls getDatabase() on every use, so all of them depend on the constructor
     * having been given a non-null repository.
     */
    protected ChannelDao getChannelDataDao() {
        return mDataRepository.getDatabase().channelDataDao();
    }

    protected DailyDao getDailyListDao() {
        return mDataRepository.getDatabase().dailyListDataDao();
    }

    protected PaintDao getPaintDataDao() {
        return mDataRepository.getDatabase().paintDataDao();
    }

    protected PaintListDao getPaintListDataDao() {
        return mDataRepository.getDatabase().paintListDataDao();
    }

    /**
     * Overrides create without calling super, so it builds only the classes listed there and never
     * falls back to a no-argument constructor.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private PaintRepository mRepository;
        private Application mApplication;

        /**
         * The application must be an OilApplication or the cast throws ClassCastException; the
         * repository read here is shared by every view model this factory creates.
         */
        public Factory(Application application) {
            mApplication = application;
            mRepository = ((OilApplication) application).getPaintRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (modelClass == MyArtViewModel.class) {
                return (T) new MyArtViewModel(mApplication, mRepository);
            } else if (modelClass == PaintChannelViewModel.class) {
                return (T) new PaintChannelViewModel(mApplication, mRepository);
            } else if (modelClass == PaintChannelListViewModel.class) {
                return (T) new PaintChannelListViewModel(mApplication, mRepository);
            } else if (modelClass == PaintViewModel.class) {
                return (T) new PaintViewModel(mApplication, mRepository);
            } else if (modelClass == PaintFinishViewModel.class) {
                return (T) new PaintFinishViewModel(mApplication, mRepository);
            } else if (modelClass == PreviewViewModel.class) {
                return (T) new PreviewViewModel(mApplication, mRepository);
            } else if (modelClass == MyPhotoViewModel.class) {
                return (T) new MyPhotoViewModel(mApplication, mRepository);
            } else if (modelClass == SettingViewModel.class) {
                return (T) new SettingViewModel(mApplication, mRepository);
            } else if (modelClass == MainActivityViewModel.class) {
                return (T) new MainActivityViewModel(mApplication, mRepository);
            } else if (modelClass == TopicAllViewModel.class) {
                return (T) new TopicAllViewModel(mApplication, mRepository);
            } else if (modelClass == TopicUnlockedViewModel.class) {
                return (T) new TopicUnlockedViewModel(mApplication, mRepository);
            } else if (modelClass == TopicDetailViewModel.class) {
                return (T) new TopicDetailViewModel(mApplication, mRepository);
            } else if (modelClass == ImageRecommendViewModel.class) {
                return (T) new ImageRecommendViewModel(mApplication, mRepository);
            } else if (modelClass == MigrateViewModel.class) {
                return (T) new MigrateViewModel(mApplication, mRepository);
            } else if (MainViewModel.class == modelClass) {
                return (T) new MainViewModel(mApplication, mRepository);
            } else if (ForYouViewModel.class == modelClass) {
                return (T) new ForYouViewModel(mApplication, mRepository);
            }
            return null;
        }
    }
}
