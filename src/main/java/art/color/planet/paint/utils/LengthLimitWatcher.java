/*
 * Keeps an EditText within a weighted length limit, where characters up to code point 255 count 1
 * and all others count 2. onTextChanged remembers the last text that fits and, when an edit goes
 * over the limit, puts that text back and places the cursor. The constructor seeds the remembered
 * text from the field's current text only if it already fits; otherwise it starts empty.
 */
package art.color.planet.paint.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LengthLimitWatcher implements TextWatcher {


    private final EditText editText;
    private final int maxLength;
    private String lastValidText = "";

    public LengthLimitWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        String initialText = editText.getText().toString();
        if (byteLength(initialText) <= maxLength) {
            this.lastValidText = initialText;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (byteLength(s.toString()) <= maxLength) {
            // 长度合法，记录当前文本
            lastValidText = s.toString();
        } else {
            // 长度超出，设置为上一个合法文本
            editText.setText(lastValidText);

            // The cursor goes to the end when the edit begins a new run of ASCII letters and
            // reaches past the restored text; otherwise it returns to where the edit started.
            if (isLetterAt(s.toString(), start) && start + count >= lastValidText.length()) {
                editText.setSelection(lastValidText.length());
            } else {
                editText.setSelection(start);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Counts each UTF-16 unit whose code point is at most 255 as 1, then adds 2 for every
     * remaining code point, e.g. "ab中" gives 2 + 1×2 = 4.
     */
    private int byteLength(String str) {
        int byteCount = 0;
        for (int i = 0; i < str.length(); i++) {
            if (Character.codePointAt(str, i) <= 255) {
                byteCount++;
            }
        }
        int otherCharsCount = Character.codePointCount(str, 0, str.length()) - byteCount;
        return byteCount + (otherCharsCount * 2);
    }

    // 该位置是字母，且前一个字符不是字母
    private boolean isLetterAt(String str, int position) {
        char currentChar = str.charAt(position);
        // Only ASCII letters qualify; accented letters return false.
        if ((currentChar >= 'A' && currentChar <= 'Z') || (currentChar >= 'a' && currentChar <= 'z')) {
            if (position > 0) {
                char previousChar = str.charAt(position - 1);
                return (previousChar < 'A' || previousChar > 'Z') && (previousChar < 'a' || previousChar > 'z');
            }
            return true;
        }
        return false;
    }
}
