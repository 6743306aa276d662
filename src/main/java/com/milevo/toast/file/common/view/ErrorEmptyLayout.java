/*
 * Overlay that shows either an error state (message, optional image, no button) or an empty state
 * (message, no-item image, action button) on one inflated layout. The resource-id methods resolve
 * strings, turning NO_ID into null, and funnel into showErrorWithImage or showEmptyWithButton,
 * which set visibility, background and text. A null message leaves the text from the previous call
 * in place. darkTheme, set by setDarkTheme, decides the colors and drawables for later calls, so
 * set it before showing a state.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;

public class ErrorEmptyLayout extends LinearLayout {
    /**
     * Fired by the single button, which only the empty state shows.
     */
    public interface OnTabListener {
        void onClickRetry();
    }

    private boolean darkTheme = false;
    protected OnTabListener listener;
    protected View rootView;
    protected TextView messageView;
    protected View imageView;
    protected Button retryButton;

    public ErrorEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ErrorEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void onRetryClicked(View v) {
        if (listener != null) {
            listener.onClickRetry();
        }
    }

    protected void initViews() {
        // Starts hidden; a show call with show true reveals it.
        setVisibility(View.GONE);
        // Inflated with this as root, so the views looked up below are children of this layout.
        inflate(getContext(), R.layout.error_empty_layout, this);

        rootView = findViewById(R.id.root_view);
        messageView = findViewById(R.id.textview);
        imageView = findViewById(R.id.folder_view);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    public void showErrorResId(boolean show, @StringRes int resId, boolean switchImage) {
        // NO_ID becomes null, which keeps the current message.
        showErrorMessage(show, (resId != NO_ID) ? getResources().getString(resId) : null, switchImage);
    }

    public void showErrorResIdWithImage(boolean show, @StringRes int resId, boolean switchImage, @DrawableRes int bgId) {
        showErrorWithImage(show, (resId != NO_ID) ? getResources().getString(resId) : null, switchImage, bgId);
    }

    public void showErrorMessage(boolean show, String message, boolean switchImage) {
        showErrorWithImage(show, message, switchImage, R.drawable.ic_file_load_fail);
    }

    public void showErrorWithImage(boolean show, String message, boolean switchImage, @DrawableRes int bgId) {
        // Even when show is false and the layout is hidden, the child views are still reset for
        // the next reveal.
        setVisibility((show) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(View.GONE);
        imageView.setVisibility((switchImage) ? View.VISIBLE : View.GONE);
        if (darkTheme) {
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            // Light theme: background c3 when the image shows, c2 without it.
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), (switchImage) ? R.color.c3 : R.color.c2));
        }

        if (message != null) {
            // Parsed as HTML so markup in the strings renders.
            messageView.setText(Html.fromHtml(message));
        }

        // With switchImage false or bgId NO_ID, the image keeps its previous background.
        if (switchImage && bgId != NO_ID) {
            imageView.setBackgroundResource(bgId);
        }
    }

    public void showEmptyResId(boolean show, @StringRes int resId) {
        showEmptyMessage(show, (resId != NO_ID) ? getResources().getString(resId) : null);
    }

    public void showEmptyResIdWithButton(boolean show, @StringRes int textId, @StringRes int buttonTextId) {
        showEmptyWithButton(show, (textId != NO_ID) ? getResources().getString(textId) : null, (buttonTextId != NO_ID) ? getResources().getString(buttonTextId) : null);
    }

    public void showEmptyMessage(boolean show, String text) {
        showEmptyWithButton(show, text, null);
    }

    public void showEmptyWithButton(boolean show, String text, String buttonText) {
        setVisibility((show) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // The image's visibility isn't changed here; it stays as the layout or the last error call
        // left it.
        imageView.setBackgroundResource(darkTheme ? R.drawable.ic_noitem_dark : R.drawable.ic_noitem);

        if (text != null) {
            messageView.setText(Html.fromHtml(text));
        }
        if (buttonText != null) {
            retryButton.setText(buttonText);
        }
    }

    public void showEmptyResIdHideButton(boolean show, @StringRes int textId) {
        showEmptyMessage(show, (textId != NO_ID) ? getResources().getString(textId) : null);
        // Must come after showEmptyMessage, which makes the button visible.
        retryButton.setVisibility(GONE);
    }

    public void setDarkTheme(boolean dark) {
        darkTheme = dark;
        // Applies at once to the button, text and background. The image drawable and the error
        // background follow only on the next show call.
        if (dark) {
            retryButton.setBackgroundResource(R.drawable.btn_rounded_dark);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.detail_view_text_color));
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            retryButton.setBackgroundResource(R.drawable.btn_rounded);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.c9));
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c3));
        }
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }
}
