/*
 * Rejects an edit when the text it would produce has more than decimalDigits characters after the
 * first dot.
 */
package com.nortezo.aipbbs.business.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制小数点后的位数
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 输入后的完整文本
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf(".");
        // With decimalDigits 2, typing 5 after "12.34" builds "12.345": 6 − 2 − 1 = 3 characters
        // after the dot, so "" drops the edit, while null keeps it.
        if (dot >= 0 && result.length() - dot - 1 > decimalDigits) {
            return "";
        }
        return null;
    }
}
