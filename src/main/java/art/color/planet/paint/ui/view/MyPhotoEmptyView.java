/*
 * An empty-state panel that inflates its own layout into itself and turns a tap on its button into
 * an onSelectImage callback.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;

public class MyPhotoEmptyView extends FrameLayout {
    private OnSelectImageListener clickListener;

    public MyPhotoEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPhotoEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this FrameLayout, which is
        // why findViewById below can find the button.
        inflater.inflate(R.layout.layout_my_photo_empty_view, this, true);
        ((TextView) findViewById(R.id.empty_view_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is set are ignored, and setting a new listener replaces
                // the old one.
                if (clickListener != null) {
                    clickListener.onSelectImage();
                }
            }
        });
    }

    public void setOnClickSelectImageViewListener(OnSelectImageListener listener) {
        this.clickListener = listener;
    }

    public interface OnSelectImageListener {
        void onSelectImage();
    }
}
