/*
 * Stand-in for the MaskedEditText library (not served by a registry here): an EditText that
 * always shows its mask, "###-##-##", each '#' a digit or a blank. Empty, it reads "   -  -  ";
 * typed or set digits fill the blanks in order ("1234567" reads "123-45-67").
 */
package com.github.pinball83.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The mask is fixed at "###-##-##" and the attributes reach only EditText, whereas the library
 * reads its mask from the view's XML attributes.
 */
public class MaskedEditText extends EditText {
    private static final String MASK = "###-##-##";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                StringBuilder masked = new StringBuilder();
                int next = 0;
                int cursor = 0;
                String digits = s.toString().replaceAll("[^0-9]", "");
                for (char m : MASK.toCharArray()) {
                    if (m != '#') {
                        masked.append(m);
                    } else if (next < digits.length()) {
                        masked.append(digits.charAt(next++));
                        cursor = masked.length();
                    } else {
                        masked.append(' ');
                    }
                }
                if (!masked.toString().equals(s.toString())) {
                    s.replace(0, s.length(), masked);
                }
                Selection.setSelection(s, cursor);
                formatting = false;
            }
        });
        setText("");
    }
}
