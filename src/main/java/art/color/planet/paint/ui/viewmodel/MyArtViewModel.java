/*
 * Turns the repository's favourite-paint stream into three tab groups: all items, in progress, and
 * finished. Each emission rebuilds every PaintWorkItem, tags it with source "my_art", and splits
 * it by isCompleted, so the first group always holds exactly the other two combined. Each call to
 * getMyArt creates a new mapped LiveData, so callers should keep the instance they get.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.ui.adapter.ItemGroup;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import com.calvara.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MyArtViewModel extends BaseViewModel {

    public MyArtViewModel(@NonNull Application application,
                          PaintRepository repository) {
        super(application, repository);
    }

    public LiveData<List<ItemGroup>> getMyArt() {
        LiveData<List<ItemGroup>> map = Transformations.map(mDataRepository.observeFavoritePaints(),
                new Function<List<PaintDataEntity>, List<ItemGroup>>() {
                    @Override
                    public List<ItemGroup> apply(List<PaintDataEntity> input) {
                        List<PaintWorkItem> items = new ArrayList<>();
                        List<PaintWorkItem> inProgressItems = new ArrayList<>();
                        List<PaintWorkItem> finishItems = new ArrayList<>();
                        for (PaintDataEntity entity : input) {
                            // Null entries are left out of all three groups.
                            if (entity != null) {
                                PaintWorkItem item = new PaintWorkItem(entity);
                                item.setSource("my_art");
                                items.add(item);
                                if (item.isCompleted()) {
                                    finishItems.add(item);
                                } else {
                                    inProgressItems.add(item);
                                }
                            }
                        }

                        // Group order is fixed as all, in progress, finished. The titles are read
                        // from string resources through the app context on every emission.
                        List<ItemGroup> groups = new ArrayList<>();
                        groups.add(new ItemGroup(AppContext.getContext().getString(R.string.gvessel_myart_tab_all), items));
                        groups.add(new ItemGroup(AppContext.getContext().getString(R.string.gvessel_myart_tab_in_progress), inProgressItems));
                        groups.add(new ItemGroup(AppContext.getContext().getString(R.string.gvessel_myart_tab_finished), finishItems));
                        return groups;
                    }
                });
        return map;
    }
}
