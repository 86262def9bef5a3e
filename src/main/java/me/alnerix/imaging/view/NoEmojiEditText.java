/*
 * An edit text that undoes any typed or pasted insertion containing characters other than ASCII
 * digits, letters or a fixed set of punctuation, and shows a short toast when it does. A
 * TextWatcher saves the text before each change; after the change it checks only the inserted
 * range and restores the saved text if it fails. A flag stops the watcher from reacting to its own
 * restoring setText call.
 */
package me.alnerix.imaging.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

public class NoEmojiEditText extends AppCompatEditText {

    private Context context;

    /**
     * Set just before the restoring setText; the nested onTextChanged fired by that call sees it
     * and clears it, so the next user edit is checked again.
     */
    private boolean suppressChange;

    private String lastText;

    private int selectionStart;

    public NoEmojiEditText(Context context) {
        super(context);
        this.context = context;
        installTextWatcher();
    }


    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        installTextWatcher();
    }


    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        installTextWatcher();
    }


    /**
     * Examines the string one UTF-16 char at a time, so both halves of a surrogate pair fail the
     * test; an empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (codePoint >= '0' && codePoint <= '9') {
            } else if (codePoint >= 'A' && codePoint <= 'Z') {
            } else if (codePoint >= 'a' && codePoint <= 'z') {
            } else {
                // Characters are matched with a plain contains on this string, not as a regular
                // expression, so brackets, the dash and the space count as ordinary allowed
                // characters.
                String allowedSymbols = "[`~!@#$%^&*()+=|{}\':;\',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
                //数字、字母和这里列出的符号以外的字符都视为表情
                if (!allowedSymbols.contains(String.valueOf(codePoint))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void installTextWatcher() {
        addTextChangedListener(new TextWatcher() {

            /*
             * 在edittext中文本修改之前调用
             * s               修改之前edittext中的内容
             * start        被修改文本开始位置
             * count        被修改文本的长度
             * after         修改后文本的长度
             * */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!suppressChange) {
                    // Saves the caret and text before each user edit so a rejected insertion can
                    // be undone. The inserted range is read from the callback's start parameter.
                    selectionStart = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            /**
             * 在edittext中文本修改之后被调用
             * start                被修改文本开始的位置
             * lengthBefore         被修改文本之前的长度
             * lengthAfter         被修改文本之后的长度
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
                if (!suppressChange) {
                    // Only pure insertions are checked, where nothing was replaced; typing "a" at
                    // position 3 gives start 3 and lengthAfter 1, so only "a" is tested.
                    if (lengthBefore == 0 && containsEmoji(s.subSequence(start, start + lengthAfter).toString())) {
                        suppressChange = true;
                        Toast.makeText(context, "暂不支持输入表情符号", Toast.LENGTH_SHORT).show();
                        // Restores the whole text saved in beforeTextChanged, which drops the
                        // entire insertion, including any allowed characters pasted with it.
                        setText(lastText);
                        Editable text = getText();
                        if (text instanceof Spannable) {
                            Spannable spannable = text;
                            // Puts the caret at the end of the restored text rather than where the
                            // insertion was made.
                            Selection.setSelection(spannable, text.length());
                        }
                    }
                } else {
                    // Reached only during the restoring setText call, which makes the watcher skip
                    // exactly that one change.
                    suppressChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


}
