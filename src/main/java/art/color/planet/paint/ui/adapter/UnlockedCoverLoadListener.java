/*
 * Glide listener for an unlocked topic's main cover, which is the finished image or thumbnail
 * file. When the cover loads, it starts colour extraction, and UnlockedColorCallback stores the
 * result on the topic only if the holder still shows that topic. It also restores full opacity on
 * the cover.
 */
package art.color.planet.paint.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import art.color.planet.paint.repository.TopicRepository.TopicItem;
import art.color.planet.paint.ui.activity.TopicDetailActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings("JoinDeclarationAndAssignmentJava")
class UnlockedCoverLoadListener implements RequestListener<Drawable> {

    final TopicListAdapter.UnlockedTopicItemViewHolder holder;
    final TopicItem topic;

    UnlockedCoverLoadListener(TopicListAdapter.UnlockedTopicItemViewHolder holder, TopicItem topic) {
        this.holder = holder;
        this.topic = topic;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide run the greyscale error request from bind; that request's own
        // listener fades the cover.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof BitmapDrawable) {
            TopicDetailActivity.getTopicImageColor(((BitmapDrawable) resource).getBitmap(), new UnlockedColorCallback(this));
        }
        // Undoes the 0.5 opacity that a fallback load may have left on this recycled ImageView.
        holder.defaultCover.setAlpha(1f);
        return false;
    }


}
