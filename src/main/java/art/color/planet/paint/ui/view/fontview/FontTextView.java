/*
 * Text view that applies FontLoader's DEMIBOLD asset font when built. setFontType switches styles,
 * and subclasses call it after this constructor to replace the default. getFontName returns the
 * current style's asset file name, or null.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {

    private FontLoader.FontStyle type = FontLoader.FontStyle.DEMIBOLD;

    public FontTextView(@NonNull Context context) {
        this(context, null);
    }

    public FontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFont(this, type);
    }

    public String getFontName() {
        return FontLoader.getFontFileName(getContext(), type);
    }

    public void setFontType(FontLoader.FontStyle type) {
        this.type = type;
        FontLoader.applyFont(this, type);
    }
}
