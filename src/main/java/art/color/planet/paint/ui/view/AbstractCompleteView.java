/*
 * Abstract FrameLayout base that only passes its constructor arguments on to FrameLayout. It has
 * no context-only constructor, so subclasses must supply an attribute set, which may be null.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractCompleteView extends FrameLayout {

    public AbstractCompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractCompleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
