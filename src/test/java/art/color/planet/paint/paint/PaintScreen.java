package art.color.planet.paint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.SparseIntArray;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the painting screen as a user does: opens a library picture of the replacement backend,
 * taps palette cells and regions of the picture through the activity's touch dispatch.
 */
public final class PaintScreen {

    /**
     * A phone screen: on Robolectric's default 320 x 470 dp screen the palette covers the
     * picture's lower part.
     */
    static final String PHONE = "w360dp-h640dp";

    final ActivityController<PaintActivity> controller;
    public final PaintActivity activity;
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
    public static PaintWorkItem libraryItem(String itemId) throws Exception {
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
     * Starts the painting screen for the item, as the library list does.
     */
    public static PaintScreen start(PaintWorkItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra(PaintActivity.INTENT_KEY_DATA_ITEM, item)
                .putExtra(PaintActivity.INTENT_KEY_SOURCE, PaintActivity.INTENT_VALUE_SOURCE_LIST);
        return new PaintScreen(Robolectric.buildActivity(PaintActivity.class, intent).setup());
    }

    /**
     * Starts the painting screen and waits until the picture is shown and paintable.
     */
    static PaintScreen open(PaintWorkItem item) {
        PaintScreen screen = start(item);
        screen.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen.activity, "isPaintable"), "picture to open");
        return screen;
    }

    SvgDocument svg() {
        return ReflectionHelpers.getField(activity, "svg");
    }

    /**
     * The colour that the palette shows under this number.
     */
    int colour(int number) {
        SparseIntArray numbers = svg().getColorNumbers();
        return numbers.keyAt(numbers.indexOfValue(number));
    }

    /**
     * The regions of the colour that the palette shows under this number.
     */
    List<SvgDocument.SvgPath> regions(int number) {
        return svg().getPathsByColor(colour(number));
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
     * Taps the region's inner point.
     */
    void tapRegion(SvgDocument.SvgPath path) {
        Point center = path.getCenter();
        tapAt(center.x, center.y);
    }

    /**
     * Taps a point given in document units.
     */
    void tapAt(float x, float y) {
        float[] point = toWindow(x, y);
        tap(point[0], point[1]);
    }

    /**
     * A point in document units as the window shows it: through the canvas drawable's matrix,
     * the view's draw matrix and the view's place in the window.
     */
    float[] toWindow(float x, float y) {
        float[] point = {x, y};
        canvas.getSvgLayerDrawable().getMatrix().mapPoints(point);
        canvas.getDrawMatrix().mapPoints(point);
        int[] location = new int[2];
        canvas.getLocationInWindow(location);
        point[0] += location[0];
        point[1] += location[1];
        return point;
    }

    /**
     * The numbers the palette cells show, left to right.
     */
    List<String> paletteNumbers() {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < palette.getChildCount(); i++) {
            cells.add(palette.getChildAt(i));
        }
        cells.sort(Comparator.comparingInt(View::getLeft));
        List<String> numbers = new ArrayList<>();
        for (View cell : cells) {
            numbers.add(((TextView) cell.findViewById(R.id.color_number_text)).getText().toString());
        }
        return numbers;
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

    /**
     * One finger drawn through the points (document units), a move every 16 ms.
     */
    void stroke(float[]... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float[] point = toWindow(points[i][0], points[i][1]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 16L * i, action, point[0], point[1], 0));
        }
        AndroidHost.runMainLooper(500);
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
                ((OilApplication) RuntimeEnvironment.getApplication()).getPaintRepository().getPaintById(itemId));
        OilApplication.getExecutors().diskIO().execute(read);
        PaintDataEntity entity = read.get(10, TimeUnit.SECONDS);
        assertNotNull("no record of " + itemId, entity);
        return entity;
    }
}
