/*
 * Replays a picture by drawing its paths one by one, in the order of a list of element ids, onto a
 * bitmap shown by the view. setData builds a ReplayRunnable that renders the document's picture
 * onto a background-colored bitmap. playSVG renders it again and posts the runnable, which on each
 * run draws the ids due by elapsed time and re-posts itself until all are drawn, then calls the
 * finish listener. stop makes the next run draw everything left and finish.
 */
package art.color.planet.paint.paint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.svg.SvgDocument;

import java.util.ArrayList;
import java.util.List;

public class SVGReplayView extends AppCompatImageView{
    private ReplayRunnable svgReplayRunnable;
    private AnimationFinishListener onAnimationFinishListener;
    /**
     * Read by the runnable on each run and cleared by playSVG.
     */
    private boolean stop;

    public SVGReplayView(Context context) {
        this(context,null);
    }

    public SVGReplayView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SVGReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public AnimationFinishListener getOnAnimationFinishListener() {
        return onAnimationFinishListener;
    }

    @MainThread
    public void playSVG(){
        stop = false;
        if (svgReplayRunnable != null){
            svgReplayRunnable.start();
        }
    }

    /**
     * Pending runs of the previous runnable are removed so it stops; the new one does not start
     * until playSVG is called.
     */
    @MainThread
    public void setData(SvgDocument svg, List<String> lines){
        if (svgReplayRunnable != null){
            removeCallbacks(svgReplayRunnable);
        }
        svgReplayRunnable = new ReplayRunnable(svg,lines);
    }

    public void setOnAnimationFinishListener(AnimationFinishListener onAnimationFinishListener) {
        this.onAnimationFinishListener = onAnimationFinishListener;
    }

    public void stop() {
        this.stop = true;
    }

    private class ReplayRunnable implements Runnable{
        private SvgDocument svg;
        private List<String> lines = new ArrayList<>();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Matrix matrix = new Matrix();
        private long duration;
        private int count;

        private ReplayRunnable(SvgDocument svg, List<String> lines) {
            this.svg = svg;
            if (lines != null && !lines.isEmpty()){
                this.lines.addAll(lines);
            }
            count = this.lines.size();

            // Paces the replay at 60 ids per second up to 500 ids, 90 up to 1000 and 120 beyond:
            // 300 ids take 5000 ms, 800 about 8889 ms and 2400 take 20000 ms. With no ids the
            // duration is 0, so the first run finishes at once.
            if (count <= 500){
                duration = (long) (count * 1000.0f / 60);
            }else if (count <= 1000){
                duration = (long) (count * 1000.0f / 90);
            }else {
                duration = (long) (count * 1000.0f / 120);
            }

            renderToBitmap();
        }

        private BitmapDrawable bitmapDrawable;
        private Bitmap bitmap;
        private long startTime;
        private long frameIndex = 0;
        private long lastFrameIndex = 0;
        /**
         * Fraction of duration elapsed since start, capped at 1.
         */
        private float getProgress(){
            return Math.min(1,(System.currentTimeMillis() - startTime) * 1.0f / duration);
        }

        /**
         * Makes the longer side at least 1000 px. The view size may still be 0 when this runs from
         * the constructor. The bitmap and drawable are reused on later calls while the size stays
         * the same.
         */
        private void renderToBitmap(){
            float mode = svg.getViewBox().width() / svg.getViewBox().height();
            int width, height;
            if (mode > 1.0f){
                width = getWidth() >= 1000 ? getWidth() : 1000;
                height = (int) (width / mode);
            }else{
                height = getHeight() >= 1000 ? getHeight() : 1000;
                width = (int) (height * mode);
            }

            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height){
                bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
                bitmapDrawable = null;
            }
            // Redrawing the background over a reused bitmap wipes the replayed paths, so each
            // start begins again from the base picture.
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ContextCompat.getColor(getContext(),R.color.svg_background));
            canvas.drawPicture(svg.renderPicture(width,height,matrix));
            if (bitmapDrawable == null){
                bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
            }
            setImageDrawable(bitmapDrawable);
            invalidate();
        }

        /**
         * Resets the time and index and removes any pending post, so only one chain of runs is
         * active.
         */
        public void start() {
            renderToBitmap();

            startTime = System.currentTimeMillis();
            frameIndex = 0;
            removeCallbacks(this);
            post(this);
        }

        @Override
        public void run() {
            float progress = getProgress();
            if (stop){
                progress = 1;
            }

            // Index of the last id due now: with 300 ids at progress 0.5 it is 149, so this run
            // draws from frameIndex through 149 and the next run starts at 150. At progress 0 it
            // is -1 and nothing is drawn.
            lastFrameIndex = (long) (lines.size() * progress - 1);
            BitmapDrawable bitmapDrawable = this.bitmapDrawable;

            Canvas canvas = new Canvas(bitmapDrawable.getBitmap());
            // The same matrix object handed to renderPicture is applied here, so elements are
            // drawn in the bitmap's coordinate space.
            canvas.setMatrix(matrix);

            for (long i = frameIndex; i <= lastFrameIndex; i++) {
                if (i < 0 || i >= lines.size()) {
                    continue;
                }

                String id = lines.get((int) i);
                SvgDocument.SvgElement element = svg.getElement(id);
                // Only path elements are drawn, each with its own style, stroke width and default
                // color; other ids are skipped.
                if (element instanceof SvgDocument.SvgPath){
                    paint.setStyle(element.getStyle());
                    paint.setStrokeWidth(element.getStrokeWidth());
                    paint.setColor(((SvgDocument.SvgPath) element).getDefaultColor());
                    canvas.drawPath(((SvgDocument.SvgPath) element).getPath(),paint);
                }

            }

            frameIndex = lastFrameIndex + 1;
            setImageDrawable(bitmapDrawable);
            invalidate();

            // Re-posts to the view's message queue until progress reaches 1; the finish listener
            // is called once, on the final run.
            if (progress < 1){
                post(this);
            }else{
                if (onAnimationFinishListener != null){
                    onAnimationFinishListener.onFinish();
                }
            }
        }
    }

    public interface AnimationFinishListener{
        void onFinish();
    }
}
