/*
 * Shows a list of tags as "#tag" runs separated by two spaces, in either a one-line or a
 * multi-line EditText, which a toggle button swaps between. bindTags is the entry point: it writes
 * the joined text into both EditTexts and the ellipsizing TextView through setTags, which posts
 * applySpans to run after layout so the TextView can report where its first line is cut.
 * applySpans then puts one clickable span per tag into both EditTexts and forwards clicks to the
 * OnTabListener. A one-shot pre-draw listener shows the toggle only when the multi-line view needs
 * more than one line.
 */
package com.milevo.toast.file.view.common.hashtag.viewer;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;

import java.util.List;

public class HashTagViewer extends RelativeLayout {

    /**
     * Read when a tag is clicked, not when spans are built, so a listener set after bindTags still
     * receives clicks.
     */
    protected OnTabListener listener;

    private ToggleButton toggleButton;
    private TextView ellipsizeView;
    private EditText singleView;
    private EditText multiView;
    /**
     * Mirrors the toggle's checked state: true shows multiView and hides singleView.
     */
    private boolean expanded;
    /**
     * Kept so setTags can cancel a span pass still queued from an earlier call before posting a
     * new one.
     */
    private Runnable pendingSpans;

    public HashTagViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HashTagViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Relies on the text layout built by setTags: each tag takes "#" plus the tag, followed by two
     * spaces. For example, ["ab", "cde"] gives "#ab  #cde", with spans 0..3 and 5..9.
     */
    private void applySpans(List<String> attr) {
        EditText editTextViews[] = { singleView, multiView };
        int tagSize = attr.size();
        int startIndex = 0;
        int spannedLength;
        // This is the character index where the first line is cut, or 0 when nothing is cut; it
        // needs a non-null layout, which applySpansWhenLaidOut checks.
        int position = ellipsizeView.getLayout().getEllipsisStart(0);
        String lastText;
        for (EditText editTextView : editTextViews) {
            final boolean isSingle = editTextView.equals(singleView);
            if (isSingle) {
                if (position > 0) {
                    // The single view shows the visible prefix plus "...". For "#ab  #cde" cut at
                    // 6, this gives "#ab  #..." with length 9.
                    lastText = ellipsizeView.getText().subSequence(0, position) + "...";
                    editTextView.setText(lastText);
                }
            }
            int textLength = editTextView.length();
            Spannable spans = editTextView.getText();
            for (int i = 0; i < tagSize; i++) {
                String tag = attr.get(i);
                final ClickableSpan clickableText = new ClickableSpan() {

                    @Override
                    public void updateDrawState(final TextPaint ds) {
                        ds.setUnderlineText(false);  // set to false to remove underline
                        ds.bgColor = 0;
                    }

                    @Override
                    public void onClick(View widget) {
                        if(listener != null) {
                            listener.onClickHashTag(tag);
                        }
                    }
                };
                spannedLength = startIndex + tag.length() + 1;
                // In the truncated copy, the tag that reaches the end gets a span clipped to the
                // text end, covering the "...", and no later tag gets a span. In the example, the
                // second tag's span is 5..9, and clicking it still reports "cde".
                if (isSingle && position > 0 && spannedLength >= textLength) {
                    if (startIndex < textLength) {
                        spans.setSpan(clickableText, startIndex, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                } else {
                    spans.setSpan(clickableText, startIndex, spannedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Skips past the "#", the tag and the two separator spaces.
                startIndex += tag.length() + 2 + 1;
            }
            // Each view is scanned from its own start.
            startIndex = 0;
            // This replaces the ScrollingMovementMethod that initViews gave multiView, so the
            // spans receive taps.
            editTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setTags(final List<String> tags) {
        int size = tags.size();
        String plainText = "";
        for (int i = 0; i < size; i++) {
            String tag = tags.get(i);
            plainText += (i < size - 1 ? StringUtils.concat("#", tag, "  ") : StringUtils.concat("#", tag));
        }
        singleView.setText(plainText);
        multiView.setText(plainText);
        ellipsizeView.setText(plainText);
        // Drops any pending pass so spans from an older tag list are not applied after the new
        // text.
        ellipsizeView.removeCallbacks(pendingSpans);
        pendingSpans = () -> applySpansWhenLaidOut(tags);
        ellipsizeView.post(pendingSpans);
    }

    /**
     * If the TextView still has no layout when this runs, no spans are added and the pass is not
     * retried.
     */
    private void applySpansWhenLaidOut(final List tags) {
        // Spans need the ellipsize view's layout to find the ellipsis position
        if (ellipsizeView != null && ellipsizeView.getLayout() != null) {
            applySpans(tags);
        }
    }

    private void onToggleChanged(CompoundButton button, boolean checked) {
        this.expanded = checked;

        applyExpanded(checked);
    }

    private void applyExpanded(final boolean isExpanded) {
        ViewUtils.setVisible(singleView, !isExpanded);
        ViewUtils.setVisible(multiView, isExpanded);
    }

    /**
     * The whole widget is hidden unless it is expandable and type is 1. An empty or null list
     * leaves it visible but with both text views hidden.
     */
    public void bindTags(final List<String> attr, final int type, final boolean isExpandable) {

        if (!isExpandable) {
            setVisibility(View.GONE);
            return;
        }

        if (type != 1) {
            setVisibility(View.GONE);
            return;
        }

        final boolean hasData = (attr != null && !attr.isEmpty());
        ViewUtils.setVisible(singleView, hasData);
        ViewUtils.setVisible(multiView, hasData);
        ViewUtils.setVisible(toggleButton, false);

        setVisibility(View.VISIBLE);

        if (!hasData) {
            return;
        }

        // Showing the multi-line view first lets the pre-draw check read its real line count.
        applyExpanded(true);
        setTags(attr);

        // Show the toggle only when the tags need more than one line
        multiView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the check runs once per bind, on the first draw
                // after it.
                multiView.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewUtils.setVisible(toggleButton, (multiView.getLineCount() > 1));
                // Restores whichever view the toggle selects, undoing the temporary expansion.
                applyExpanded(expanded);

                return true;
            }
        });
    }

    protected void initViews() {
        Context context = getContext();
        inflate(context, R.layout.hash_tag_viewer, this);

        toggleButton = (ToggleButton) findViewById(R.id.hash_tag_toggle_button);
        ellipsizeView = (TextView) findViewById(R.id.ellipsize_textview);
        singleView = (EditText) findViewById(R.id.single_textview);
        multiView = (EditText) findViewById(R.id.multi_textview);
        multiView.setMovementMethod(new ScrollingMovementMethod());

        toggleButton.setText(context.getString(R.string.hash_tag_viewer_more));
        toggleButton.setTextOn(context.getString(R.string.hash_tag_viewer_fold));
        toggleButton.setTextOff(context.getString(R.string.hash_tag_viewer_more));
        // The initial mode comes from the toggle's inflated checked state.
        expanded = toggleButton.isChecked();
        toggleButton.setOnCheckedChangeListener((button, checked) -> {
            onToggleChanged(button, checked);
        });
    }

    public void setOnTabListener(HashTagViewer.OnTabListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tag text as passed to bindTags, without the leading "#".
     */
    public interface OnTabListener {
        void onClickHashTag(String tag);
    }

}
