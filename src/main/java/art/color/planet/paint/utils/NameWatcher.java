/*
 * Limits an EditText to a weighted length in which each code point up to 0xff counts 1 and any
 * other counts 2. After each change the last text within the limit is kept in oldText. When a
 * change goes over, that text is put back and the cursor is moved.
 */
package art.color.planet.paint.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class NameWatcher implements TextWatcher {
    private String oldText = "";
    private final EditText mEditText;
    private final int maxLength;

    public NameWatcher(EditText editText, int maxLength) {
        mEditText = editText;
        this.maxLength = maxLength;
        String initialText = editText.getText().toString();
        if (getStringBytes(initialText) <= maxLength) {
            oldText = initialText;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (getStringBytes(s.toString()) <= maxLength) {
            oldText = s.toString();
        } else {
            // setText calls this watcher again with oldText, which fits, so the nested call only
            // stores it.
            mEditText.setText(oldText);
            // The cursor goes to the end when the rejected edit starts with an ASCII letter not
            // preceded by a letter and reaches the end of the kept text, and otherwise it goes to
            // where the edit started.
            if (isFirstLetter(s.toString(), start) && count + start >= oldText.length()) {
                mEditText.setSelection(oldText.length());
            } else {
                mEditText.setSelection(start);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //region Utils
    private int getStringBytes(String name) {
        int letterNum = 0;
        int fullLetterNum = 0;
        for (int i = 0; i < name.length(); i++) {
            if (Character.codePointAt(name, i) <= 0xff) {
                letterNum++;
            }
        }

        // For "ab中", letterNum is 2 out of three code points, giving 2 + 1 × 2 = 4. A surrogate
        // pair counts as 2, since neither half is ≤ 0xff.
        fullLetterNum = Character.codePointCount(name, 0, name.length()) - letterNum;
        return letterNum + fullLetterNum * 2;
    }

    private boolean isFirstLetter(String s, int index) {
        char currentCharacter = s.charAt(index);
        boolean flagCurrentCharacter = (currentCharacter >= 'A' && currentCharacter <= 'Z') || (currentCharacter >= 'a' && currentCharacter <= 'z');
        if (!flagCurrentCharacter) {
            return false;
        }
        if (index > 0) {
            char prevCharacter = s.charAt(index - 1);
            return !((prevCharacter >= 'A' && prevCharacter <= 'Z') || (prevCharacter >= 'a' && prevCharacter <= 'z'));
        }
        return true;
    }
    //endregion
}
