package art.color.planet.paint.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.coin.PicDownloader;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.stubserver.StubServer;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A picture on the device as the app leaves it: downloaded by PicDownloader from the backend,
 * painted (its record in PaintDao with the painted region ids in order) and its thumbnail saved
 * as PaintActivity saves it; then the preview opened through OilPreviewActivity.startPreviewActivity.
 */
final class PreviewPictures {

    private PreviewPictures() {
    }

    static PaintRepository repository() {
        return ((OilApplication) RuntimeEnvironment.getApplication()).getPaintRepository();
    }

    /**
     * Downloads the backend's picture itemId with the app's downloader.
     */
    static PaintWorkItem download(StubServer server, String itemId) {
        PaintItem paintItem = new PaintItem();
        paintItem.itemId = itemId;
        paintItem.url = server.baseUrl() + "pgc/public/oil_painting/pic/v2/" + itemId + "/" + itemId + ".zip";
        paintItem.thumbUrl = server.baseUrl() + "pgc/public/oil_painting/pic/v2/" + itemId + "/thumb.jpg";
        PaintWorkItem item = new PaintWorkItem(paintItem);
        final Boolean[] result = new Boolean[1];
        PicDownloader.getInstance().enqueueTask(item, new PicDownloader.DownloadCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinished(boolean success) {
                result[0] = success;
            }
        });
        waitFor("download of " + itemId, () -> result[0] != null);
        assertTrue("download of " + itemId + " failed", result[0]);
        return item;
    }

    static SvgDocument parse(String itemId) throws Exception {
        try (InputStream in = new FileInputStream(PaintFiles.getData1File(itemId))) {
            return SvgDocument.parse(in);
        }
    }

    /**
     * The paintable regions in the order the palette offers them (colour by colour).
     */
    static List<String> regions(SvgDocument svg) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < svg.getPathGroups().size(); i++) {
            for (SvgDocument.SvgPath path : svg.getPathGroups().valueAt(i)) {
                ids.add(path.getSvgId());
            }
        }
        return ids;
    }

    /**
     * Stores the record of a picture painted in the given region order and its thumbnail, as
     * PaintActivity does (recordPaintedID per region, setFinished on the last one, saveThumbnail),
     * and for a finished one the square picture that its completion page caches.
     */
    static PaintDataEntity paint(PaintWorkItem item, List<String> paintedInOrder, boolean finished) throws Exception {
        SvgDocument svg = parse(item.getItemId());
        PaintDataEntity entity = item.toEntity();
        entity.setTotalPath(svg.getTotalPathCount());
        for (String id : paintedInOrder) {
            entity.addPaintData(id);
            entity.incrementFinishPath();
            entity.updateProgress();
        }
        if (finished) {
            entity.setFinished(true);
            entity.setProgress(1.0f);
        }
        repository().upsertPaint(entity);
        waitFor("record of " + item.getItemId(), () -> record(item.getItemId()) != null);
        BitmapUtils.saveBitmapAndRegister(BitmapUtils.renderToBitmap(svg, 540, 540), item.getItemId());
        if (finished) {
            BitmapUtils.saveBitmap(BitmapUtils.renderSquarePicture(svg, entity), item.getItemId());
        }
        item.fillFrom(entity);
        return entity;
    }

    static PaintDataEntity record(String itemId) {
        return offMainThread(() -> repository().getPaintById(itemId));
    }

    /**
     * Opens the preview the way the app's lists do and returns the started screen, loaded.
     */
    static ActivityController<OilPreviewActivity> openPreview(PaintWorkItem item) {
        OilPreviewActivity.startPreviewActivity(RuntimeEnvironment.getApplication(), item, "from_me");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<OilPreviewActivity> controller =
                Robolectric.buildActivity(OilPreviewActivity.class, intent).setup();
        OilPreviewActivity activity = controller.get();
        waitFor("preview loaded", () -> activity.findViewById(art.color.planet.oil.paint.canvas.number.free.R.id.save_action).isEnabled());
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, at most 30 s of real time.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            AndroidHost.runMainLooper(50);
        }
    }

    /**
     * Room refuses queries on the main thread, which is the test's thread.
     */
    static <T> T offMainThread(Callable<T> call) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }
}
