/*
 * FontTextView whose constructors first apply the parent's DEMIBOLD default and then replace it
 * with BOLD through setFontType.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BoldFontTextView extends FontTextView {

    public BoldFontTextView(@NonNull Context context) {
        super(context);
        setFontType(FontLoader.FontStyle.BOLD);
    }

    public BoldFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFontType(FontLoader.FontStyle.BOLD);
    }
}
