/*
 * Runs on the main thread after RecommendBuildTask and merges its built items into the feed. It
 * then either fills from the cache or asks the server for another page.
 */
package art.color.planet.paint.recommend;

import java.util.List;

class RecommendAppendTask implements Runnable {
    final RecommendBuildTask buildTask;
    final List newItems;

    RecommendAppendTask(RecommendBuildTask buildTask, List newItems) {
        this.buildTask = buildTask;
        this.newItems = newItems;
    }

    @Override
    public void run() {
        // onFinished is null once the feed is released.
        if (buildTask.callback.feed.onFinished == null) {
            return;
        }
        buildTask.callback.feed.items.addAll(newItems);
        // Clearing loader lets requestMore() start a new fetch, since it returns early while
        // loader is set.
        buildTask.callback.feed.loader = null;
        if (buildTask.callback.feed.items.size() >= 2) {
            // 加载满了，尝试图片，完成请求
            buildTask.callback.feed.fillFromCache();
        } else {
            // 没满再加载
            buildTask.callback.feed.attempts++;
            // Remembering this response makes the next request continue from its version code and
            // offset.
            buildTask.callback.feed.lastPage = buildTask.response;
            buildTask.callback.feed.requestMore();
        }
    }
}
