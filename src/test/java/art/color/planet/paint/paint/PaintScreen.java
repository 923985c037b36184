package art.color.planet.paint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.network.ApiClient;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.CustomSvgImageView;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintList;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the painting screen as a user does: opens a library picture of the replacement backend,
 * taps palette cells and regions of the picture through the activity's touch dispatch.
 */
final class PaintScreen {

    final ActivityController<PaintActivity> controller;
    final PaintActivity activity;
    final CustomSvgImageView canvas;
    final RecyclerView palette;

    private PaintScreen(ActivityController<PaintActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.canvas = activity.findViewById(R.id.svg_imageview);
        this.palette = activity.findViewById(R.id.recycler);
    }

    /**
     * The item of the "New" channel's first page with this id, as the library list builds it
     * from the server's answer.
     */
    static PaintWorkItem libraryItem(String itemId) throws Exception {
        PaintList list = ApiClient.getInstance().getCommonService()
                .getImageItems("muid", RuntimeEnvironment.getApplication().getPackageName(),
                        AlgoVersion.getLatestAlgoVersion(), "", 0, "channel_new", 0, 0)
                .execute().body().data;
        for (PaintItem item : list.items) {
            if (itemId.equals(item.itemId)) {
                PaintWorkItem workItem = new PaintWorkItem(item);
                workItem.fillFrom(null);
                workItem.setSource("channel_new");
                return workItem;
            }
        }
        throw new AssertionError(itemId + " not in the server's list");
    }

    /**
     * Starts the painting screen for the item and waits until the picture is shown and paintable.
     */
    static PaintScreen open(PaintWorkItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra(PaintActivity.INTENT_KEY_DATA_ITEM, item)
                .putExtra(PaintActivity.INTENT_KEY_SOURCE, PaintActivity.INTENT_VALUE_SOURCE_LIST);
        PaintScreen screen = new PaintScreen(Robolectric.buildActivity(PaintActivity.class, intent).setup());
        screen.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen.activity, "isPaintable"), "picture to open");
        return screen;
    }

    SvgDocument svg() {
        return ReflectionHelpers.getField(activity, "svg");
    }

    void waitFor(BooleanSupplier condition, String what) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            AndroidHost.runMainLooper(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Taps the region's inner point, mapped from document units through the canvas drawable's
     * matrix and the view's draw matrix.
     */
    void tapRegion(SvgDocument.SvgPath path) {
        Point center = path.getCenter();
        float[] point = {center.x, center.y};
        canvas.getSvgLayerDrawable().getMatrix().mapPoints(point);
        canvas.getDrawMatrix().mapPoints(point);
        int[] location = new int[2];
        canvas.getLocationInWindow(location);
        tap(location[0] + point[0], location[1] + point[1]);
    }

    /**
     * Taps the palette cell that shows the colour's number.
     */
    void tapColour(int colour) {
        String number = String.valueOf(svg().getColorNumbers().get(colour));
        for (int i = 0; i < palette.getChildCount(); i++) {
            View cell = palette.getChildAt(i);
            TextView text = cell.findViewById(R.id.color_number_text);
            if (number.contentEquals(text.getText())) {
                tapView(cell);
                return;
            }
        }
        fail("no palette cell shows " + number);
    }

    void tapView(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        tap(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    /**
     * A single tap: down and up 50 ms apart, then the looper runs past the double-tap timeout.
     */
    void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AndroidHost.runMainLooper(500);
    }

    /**
     * Zooms back to rest with the reset button, which shows while zoomed in.
     */
    void resetZoom() {
        View reset = activity.findViewById(R.id.reset_scale_image_view);
        assertEquals(View.VISIBLE, reset.getVisibility());
        tapView(reset);
        AndroidHost.runMainLooper(500);
        assertEquals(1f, canvas.getScaleValue(), 0.01f);
    }

    /**
     * The stored record, read on the disk executor after the writes queued before it.
     */
    static PaintDataEntity stored(String itemId) throws Exception {
        FutureTask<PaintDataEntity> read = new FutureTask<>(() ->
                ((OilApplication) RuntimeEnvironment.getApplication()).getPrimaryRepository().getPaintById(itemId));
        OilApplication.getExecutors().diskIO().execute(read);
        PaintDataEntity entity = read.get(10, TimeUnit.SECONDS);
        assertNotNull("no record of " + itemId, entity);
        return entity;
    }
}
