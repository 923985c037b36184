/*
 * Glide listener for one cover on the all-topics list. When the cover is ready, it starts colour
 * extraction, and AllColorCallback later writes the result onto the topic. It then makes the row
 * clickable and reports the row's view and position to the adapter's CoverReadyListener. The
 * holder, topic and position are fixed when the row is bound.
 */
package art.color.planet.paint.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import art.color.planet.paint.repository.TopicRepository.TopicItem;
import art.color.planet.paint.ui.activity.TopicDetailActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import timber.log.Timber;

@SuppressWarnings("JoinDeclarationAndAssignmentJava")
class AllCoverLoadListener implements RequestListener<Drawable> {

    final TopicListAdapter.AllTopicItemViewHolder holder;
    final TopicItem topic;
    final int position;
    final View itemView;
    final TopicListAdapter adapter;

    AllCoverLoadListener(TopicListAdapter.AllTopicItemViewHolder holder, TopicItem topic, int position, View itemView, TopicListAdapter adapter) {
        this.holder = holder;
        this.topic = topic;
        this.position = position;
        this.itemView = itemView;
        this.adapter = adapter;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves the failure to Glide's own handling; clickable stays false, so
        // the row ignores taps.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Timber.d("onResourceReady");
        // Only a BitmapDrawable has a bitmap to sample; other drawables skip the colour step but
        // still enable clicks below.
        if (resource instanceof BitmapDrawable) {
            TopicDetailActivity.getTopicImageColor(((BitmapDrawable) resource).getBitmap(), new AllColorCallback(this));
        }

        // AllTopicItemViewHolder drops clicks until this runs, so a topic can't be opened before
        // its cover shows.
        holder.clickable = true;
        // Called without a null check, so setResourceReadyListener must be called before any cover
        // finishes loading.
        adapter.mCoverResourceReadyListener.onCoverReady(itemView, position);
        // False lets Glide put the drawable into the ImageView itself.
        return false;
    }
}
