/*
 * Layout, text-span, sizing and visibility helpers for views. Pixel conversions use the system
 * display density from Resources.getSystem(). String lookups go through the application context
 * held by AppApplication, so those helpers take no Context but need that field set first.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;

import com.milevo.toast.file.application.AppApplication;

public class ViewUtils {
    /**
     * Counts the visible text views, plus one slot for a checkbox, then sets left paddings and
     * caps the second view's width as a share of the layout width. Example: on a 1000 px layout,
     * two slots cap tvs[1] at 270 px and three slots cap it at 360 px. A count above 3 changes
     * nothing. The method must run after layout, since getWidth() is 0 before then.
     */
    public static void adjustTextViewWidths(LinearLayout titleLayout, boolean hasCheckbox, TextView... tvs) {
        int width = titleLayout.getWidth();

        int padding16 = ViewUtils.dpToPx(16);
        int padding10 = ViewUtils.dpToPx(10);

        int count = 0;
        for (TextView tv : tvs) {
            if (tv.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        if (hasCheckbox) {
            count++; // checkbox takes one more slot
        }

        // recalculate widths & paddings
        if (count == 1) {
            tvs[0].setPadding(padding16, 0, tvs[0].getPaddingRight(), 0);
        } else if (count == 2) {
            tvs[1].setMaxWidth((int)(width * 0.27));

            tvs[0].setPadding(padding10, 0, tvs[0].getPaddingRight(), 0);
            tvs[1].setPadding(padding16, 0, tvs[1].getPaddingRight(), 0);
        } else if (count == 3) {
            tvs[1].setMaxWidth((int)(width * 0.36));

            tvs[0].setPadding(padding10, 0, tvs[0].getPaddingRight(), 0);
            tvs[1].setPadding(padding10, 0, tvs[1].getPaddingRight(), 0);
        }
    }

    /**
     * 텍스트에서 찾고자 하는 문자열을 강조한다.
     *
     * @param _text 텍스트
     * @param _color 컬러
     * @param _preKeyword 강조할 문자열
     * @return 강조가 적용된 문자열
     */
    public static SpannableString highlightText(String _text, int _color, String _preKeyword) {
        SpannableString spannable = new SpannableString(_text);

        // Colours matches left to right without overlap, each search resuming after the previous
        // match. Example: "aaa" with "aa" colours only 0-2. An empty keyword skips the loop, which
        // would otherwise never advance.
        for (int startIndex = 0; !_preKeyword.isEmpty() && _text.indexOf(_preKeyword, startIndex) > -1; ) {
            int preKeywordStartIndex = _text.indexOf(_preKeyword, startIndex);
            startIndex = preKeywordStartIndex + _preKeyword.length();
            spannable.setSpan(new ForegroundColorSpan(_color), preKeywordStartIndex, startIndex, 0);
        }

        return spannable;
    }

    public static SpannableStringBuilder colorSpan(String _text, int _color, int _startPos, int _endPos) {
        SpannableStringBuilder builder = new SpannableStringBuilder(_text);
        // INCLUSIVE_INCLUSIVE makes text inserted at either edge take the colour too. Both
        // positions must lie within the text.
        builder.setSpan(new ForegroundColorSpan(_color), _startPos, _endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * Needs existing layout params. The height is in pixels or a LayoutParams constant such as
     * MATCH_PARENT.
     */
    public static void setHeight(View view, int _height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = _height;
        view.setLayoutParams(params);
        view.requestLayout();
    }
    public static void setWeight(View view, float _weight) {
        // The cast requires the view's params to be LinearLayout params, so any other kind throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = _weight;

        view.setLayoutParams(params);
        view.requestLayout();
    }

    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The result is truncated toward zero. Example: at density 2.625, 16 dp gives 42 px and 10 dp
     * gives 26 px (from 26.25).
     */
    public static int dpToPx(int dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales so the drawable's intrinsic width fills the screen width. Example: a 540 px drawable
     * on a 1080 px screen gets a scale of 2. The view must have a drawable.
     */
    public static Matrix scaleImageMatrix(ImageView img) {
        Matrix newMatrix = img.getImageMatrix();

        float original = img.getDrawable().getIntrinsicWidth();
        float scale = DeviceInfo.getScreenWidth() / original;
        newMatrix.postScale(scale, scale);

        return newMatrix;
    }

    public static String getStringById(@StringRes int resId) {
        return AppApplication.appContext.getString(resId);
    }

    public static String getStringById(@StringRes int resId, Object... args) {
        // A null varargs array falls back to the plain lookup with no format arguments.
        if(args != null) {
            return AppApplication.appContext.getString(resId, args);
        } else {
            return AppApplication.appContext.getString(resId);
        }
    }
    public static int measureWidth(View v) {
        // MeasureSpec 0 means UNSPECIFIED, so the result is the width the view wants with no
        // parent limit.
        v.measure(0, 0);

        return v.getMeasuredWidth();
    }

    public static void hideKeyboard(Context pContext, EditText pEditText) {
        // Focus is cleared first, then the keyboard is hidden for the EditText's window.
        pEditText.clearFocus();
        final InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null) {
            imm.hideSoftInputFromWindow(pEditText.getWindowToken(), 0);
        }
    }

    public static void setEnabledWithAlpha(View v, boolean enabled) {
        // Returns early when the state is unchanged. Otherwise alpha becomes 1 when enabled and
        // 0.5 when disabled.
        if(v.isEnabled() == enabled)    return;

        v.setAlpha(enabled ? 1f : 0.5f);
        v.setEnabled(enabled);
    }

    public static void setMargins(View v, int left, int top, int right, int bottom) {
        // Params without margin support are left alone with no error. All values are pixels.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    public static void setMaxLength(EditText editText, int length) {
        // Replaces every existing input filter with a single length limit.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }


    /**
     * This and the ViewGroup and Group overloads ignore null. Hidden views get GONE, so they take
     * no layout space.
     */
    public static void setVisible(View view, boolean isVisible){
        if(view == null) return;

        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    public static void setVisible(ViewGroup view, boolean isVisible){
        if(view == null) return;

        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    public static void setVisible(Group view, boolean isVisible){
        if(view == null) return;

        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static void setFullSizeLayoutParams(View view) {
        // TableLayout.LayoutParams with MATCH_PARENT in both directions replace the view's current
        // params.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );

        view.setLayoutParams(layoutParams);
    }
}
