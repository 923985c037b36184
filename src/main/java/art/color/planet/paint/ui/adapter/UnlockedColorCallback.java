package art.color.planet.paint.ui.adapter;

import android.text.TextUtils;

import art.color.planet.paint.ui.activity.TopicDetailActivity;

/**
 * Stores the extracted colour on the topic via setImageColor. TextUtils.equals also treats two null
 * ids as equal.
 */
@SuppressWarnings("JoinDeclarationAndAssignmentJava")
class UnlockedColorCallback implements TopicDetailActivity.ColorCallback {

    final UnlockedCoverLoadListener listener;

    UnlockedColorCallback(UnlockedCoverLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColor(int color) {
        // the holder may have been rebound to another topic meanwhile
        if (TextUtils.equals(listener.holder.id, listener.topic.getId())) {
            listener.topic.setImageColor(color);
        }
    }
}
