/*
 * Edits a list of hashtags drawn as image chips, followed by free text still being typed. The
 * Editable holds each tag's text (the tag plus a trailing separator) in hashTags order, each
 * covered by a HashTagDrawableSpan, and then the free input; getLastOffset marks where the free
 * input begins. Typing whitespace or pressing Done runs parseInputToHashTags, which splits the
 * free input on "#", validates each part and turns it into a tag. Backspace and chip taps reach
 * removeHashTagAt through the input connection and the span click handler. The cursor is pinned to
 * the end, and the text watcher is detached around programmatic edits so they don't re-enter the
 * parsing logic.
 */
package com.milevo.toast.file.view.common.hashtag.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class HashTagEditText extends AppCompatEditText {

    /**
     * Appended after each tag's text, and removed from text passed to addHashTag.
     */
    private final char separator = ' ';
    /**
     * The upper bound on tags, enforced by both addHashTag and validateHashTag.
     */
    private final int maxTagCount = 10;
    /**
     * Tags in the order their text appears at the start of the Editable. Each item's text length
     * fixes its span range, so this list and the text must change together.
     */
    private List<HashTagItem> hashTags;
    private ViewGroup spanContainer;
    private TextView spanTextView;
    /**
     * Caps the chip text width. It is kept so that a template swapped in by
     * setHashTagImageSpanItemView gets the same limit.
     */
    private int spanMaxWidth;

    private HashTagTextWatcher textWatcher = new HashTagTextWatcher();
    private OnHashTagChangeListener changeListener;

    /**
     * -1 means no tag is selected; chip taps set it, and DEL removes the tag it points to.
     */
    private int selectedIndex = -1;
    /**
     * Set by sendKeyEvent on a DEL key and read by the text watcher, so that an ordinary backspace
     * is not treated as damage to the last tag.
     */
    private boolean backspacePressed = false;

    /**
     * Called after each span redraw with whether at least one tag exists.
     */
    public interface OnHashTagChangeListener {
        void onHashTagChanged(boolean hasTags);
    }

    private class HashTagTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public synchronized void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int length = charSequence.length();

            // Taken when no DEL key preceded this change and the text is now exactly one character
            // shorter than the tags' combined text. The last tag is dropped, and its final
            // character is appended back as input unless it is the separator.
            if (!backspacePressed
                && getLastOffset() - 1 == length()
                && hashTags.size() > 0) {
                // backspace가 눌린 경우에는 제외하고, 가장 마지막 HashTagItem이 편집 상태라면 수정 상태로 변경.
                String currentText = hashTags.get(hashTags.size() - 1).getText();
                String lastCharacter = null;
                if (!TextUtils.isEmpty(currentText)) {
                    lastCharacter = currentText.substring(currentText.length() - 1);
                }
                removeHashTagAt(hashTags.size() - 1, false);
                if (lastCharacter != null && lastCharacter.charAt(0) != separator) {
                    append(lastCharacter);
                }
            } else if (length > 0) {
                // Whitespace 가 입력된 경우 새로운 해쉬태그로 변경한다.
                length--;
                // charSequence is the whole text, so length was decremented to index its last
                // character. A whitespace character there commits the free input; for example,
                // typing a space after "#cat" turns it into a tag.
                if (Character.isWhitespace(charSequence.charAt(length))) {
                    parseInputToHashTags();
                }
            }
            // The flag only covers the single text change that follows a DEL key, so it is reset
            // after every change.
            backspacePressed = false;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public HashTagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HashTagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        hashTags = new ArrayList<>();

        spanContainer = (ViewGroup) View.inflate(getContext(), R.layout.hash_tag_image_span_item, null);
        spanTextView = spanContainer.findViewById(R.id.textview);
        int paddingSize = ViewUtils.dpToPx((int) getResources().getDimension(R.dimen.hash_tag_item_padding) * 2);
        // For example, a 1080px screen less 48px of item padding and 16px each of left and right
        // padding leaves 1000px.
        spanMaxWidth = DeviceInfo.getScreenWidth() - paddingSize - getPaddingLeft() - getPaddingRight();
        spanTextView.setMaxWidth(spanMaxWidth);

        // The Done key routes to onEditorAction, where it commits the free input.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setRawInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addTextChangedListener(textWatcher);
        setMovementMethod(HashTagMovementMethod.getSharedInstance());

        disableSelectionActionMode();
    }

    private void disableSelectionActionMode() {
        // The callback returns false from onCreateActionMode, so no selection action mode starts.
        // Together with long clicks being off and the empty context menu, no text menu appears.
        setCustomSelectionActionModeCallback(new ActionModeCallback());
        setLongClickable(false);
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    private class HashTagInputConnection extends InputConnectionWrapper {

        HashTagInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // backspace 는 Selection 영역에 포함되지 않는다. 따라서 따로 event 를 처리해줌.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    backspacePressed = true;
                    if (hashTags.size() > 0) {
                        // With tags present, DEL removes a tag instead of a character when a tag
                        // is selected or there is no free input. A selected tag is removed with
                        // its text. Otherwise the last tag loses only its trailing separator; for
                        // example, "cat dog " becomes "cat dog", and "dog" is editable input
                        // again. The key is then consumed.
                        if (selectedIndex != -1
                            || getLastOffset() == length()) {
                            // 선택된 태그가 없다면 가장 마지막 index 를 받아오고 삭제한다.
                            removeHashTagAt(selectedIndex != -1 ? selectedIndex : hashTags.size() - 1, selectedIndex != -1);
                            backspacePressed = false;
                            return true;
                        }
                        // The text is empty while tags still count characters, so every tag is
                        // removed.
                        if (getLastOffset() > length()
                            && length() == 0) {
                            // 텍스트가 비어 있으면 모든 태그를 삭제한다.
                            removeHashTagAt(-1, true);
                            backspacePressed = false;
                            return true;
                        }
                    }
                }
            }
            // Other keys, and DEL when it removes no tag, reach the wrapped connection unchanged.
            return super.sendKeyEvent(event);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        menu.clear();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // Every IME connection is wrapped, so that DEL key events reach the tag handling in
        // HashTagInputConnection.
        return new HashTagInputConnection(target, true);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            // Done commits the free input as tags and is not passed to the default handling; other
            // actions are.
            parseInputToHashTags();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 커서가 항상 텍스트의 끝에 위치하도록 한다.
        CharSequence text = getText();
        // Any other cursor or selection is replaced by the end of the text. setSelection re-enters
        // this method with matching values, and those reach super.
        if (text != null
            && (selStart != text.length()
                || selEnd != text.length())) {
            setSelection(text.length(), text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // 추천 문자열을 사용하지 않음.
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // 텍스트 자체의 context menu 사용 안함.
        return false;
    }

    @Override
    public void clearFocus() {
        // The watcher is detached while spans and text are cleared, so the clear starts no parsing
        // or tag removal; every tag is discarded before focus is released.
        removeTextChangedListener(textWatcher);
        for (HashTagItem item : hashTags) {
            getText().removeSpan(item.getSpan());
        }
        hashTags.clear();
        getText().clear();
        addTextChangedListener(textWatcher);
        super.clearFocus();
    }

    public List<String> getHashTags() {
        List<String> tags = new ArrayList<>();
        for (HashTagItem item : hashTags) {
            tags.add(item.getTag());
        }
        return tags;
    }

    /**
     * Sum of the tag text lengths, which is the index where free input begins; for example, tags
     * "cat " and "dog " give 8.
     */
    private int getLastOffset() {
        int textOffset = 0;
        for (HashTagItem item : hashTags) {
            textOffset += item.getText().length();
        }
        return textOffset;
    }

    /**
     * Rebuilds the parts from index onward with their "#" prefixes; for example, ["", "x", "y"]
     * from 1 gives "#x#y". An index at or past the end gives an empty string.
     */
    public static String joinHashTags(String[] tags, int index) {
        StringBuilder builder = new StringBuilder();
        int length = tags.length;
        for (; index < length; index++) {
            builder.append("#");
            builder.append(tags[index]);
        }

        return builder.toString();
    }

    /**
     * Checks the count and duplicates, writes the text plus the separator where the free input
     * was, then puts that input back after it. No item is added here: the appended separator makes
     * the attached watcher run parseInputToHashTags, which turns that text into a tag.
     */
    public void addHashTag(String text) {
        if (hashTags.size() >= maxTagCount) {
            ToastHelper.showToast(getContext().getString(R.string.message_max_hash_tag_count));
            return;
        }
        if (getHashTags().contains(text)) {
            ToastHelper.showToast(getContext().getString(R.string.message_overlay_hash_tag_count));
            return;
        }
        CharSequence inputSequence = getText().subSequence(getLastOffset(), length());
        if (!TextUtils.isEmpty(inputSequence)) {
            getText().delete(getLastOffset(), length());
        }

        // Separators inside the text are removed, so the tag ends at its single trailing
        // separator.
        text = text.replace(String.valueOf(separator), "");
        append(text + separator);

        if (!TextUtils.isEmpty(inputSequence)) {
            append(inputSequence);
        }
    }

    /**
     * Turns the free input after the last tag into tags. The input is deleted first, and each
     * accepted part is appended back as tag text with its separator, so the text and hashTags grow
     * together.
     */
    public void parseInputToHashTags() {
        CharSequence remainText = getInputCharSequence();

        if (TextUtils.isEmpty(remainText)) {
            return;
        }

        removeTextChangedListener(textWatcher);
        getText().delete(getLastOffset(), length());

        // For example, the free input "#cat #dog " becomes "#cat#dog" and splits into ["", "cat",
        // "dog"]; empty parts such as the leading one are skipped.
        String text = stripWhitespace(remainText.toString());

        // 입력한 문자열을 해쉬태그와 구분한다.
        String[] tags = text.split("#");
        for (int i = 0, length = tags.length; i < length; ++i) {
            String tag = tags[i];

            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            // validateHashTag returns true on rejection. The rejected part and everything after it
            // go back as free input and parsing stops; for example, with ten tags already present,
            // ["", "x", "y"] appends "#x#y". If the first part is rejected, the whole stripped
            // text is appended instead.
            if (validateHashTag(tag)) {
                append(i != 0 ? joinHashTags(tags, i) : text);
                break;
            }

            tag += separator;
            append(tag);

            // Spans are laid out again after each added tag, which also notifies the change
            // listener.
            hashTags.add(createHashTagItem(tag, false));
            redrawHashTagSpans();
        }

        addTextChangedListener(textWatcher);
    }

    /**
     * Returns true when the tag must be refused, showing a toast for the reason: the count limit
     * is reached, the tag has more than 20 characters, or it equals an existing getTag(). False
     * means the tag is accepted.
     */
    private boolean validateHashTag(String tag) {
        // count check
        if (hashTags.size() >= maxTagCount) {
            ToastHelper.showToast(getContext().getString(R.string.message_max_hash_tag_count));
            return true;
        }

        // length
        if (tag.length() > 20) {
            ToastHelper.showToast(getContext().getString(R.string.message_max_hash_tag_text_count));
            return true;
        }

        // check duplicate
        for (HashTagItem item : hashTags) {
            if (tag.equals(item.getTag())) {
                ToastHelper.showToast(getContext().getString(R.string.message_overlay_hash_tag_count));
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when subSequence fails, for example when the tags' combined length exceeds the
     * text length; parseInputToHashTags treats that as no input.
     */
    private CharSequence getInputCharSequence() {
        try {
            return getText().subSequence(getLastOffset(), length());
        } catch (Exception e) {
            BaseLog.d("!getInputCharSequence> ex: " + e + ", lastOffset(): " + getLastOffset() + ", length: " + length() + ", text: "+ getText());
            return null;
        }
    }

    public void focusAndSelectStart() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // onSelectionChanged replaces position 0 with the end of the text unless the text is
        // empty.
        setSelection(0);
    }

    /**
     * Re-applies each tag's existing span over consecutive ranges from 0 by text length, for
     * example "cat " on [0,4) and "dog " on [4,8). A range that fails is logged and skipped, and
     * the listener is told whether any tags remain.
     */
    public void redrawHashTagSpans() {
        int textOffset = 0;
        int injectOffset = 0;
        for(HashTagItem item : hashTags) {
            try {
                injectOffset = textOffset + item.getText().length();
                getText().setSpan(item.getSpan(), textOffset, injectOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                BaseLog.d("!redrawHashTag> ex> " + e);
            }
            textOffset = injectOffset;
        }
        if (changeListener != null) {
            changeListener.onHashTagChanged(!hashTags.isEmpty());
        }
    }

    private void refreshTagSpans() {
        removeTextChangedListener(textWatcher);

        int itemCount = hashTags.size();
        int textOffset = 0;
        for (int i = 0; i < itemCount; i++) {
            HashTagItem item = hashTags.get(i);

            // The wanted state is true only for the tag at selectedIndex whose isSelectable() is
            // false. A tap on a tag already reporting true therefore sets it false, and every
            // other tag gets false. Only tags whose state differs are rebuilt, with a fresh span
            // on the same range.
            boolean isSelectableItem = i == selectedIndex && !item.isSelectable();
            if (isSelectableItem != item.isSelectable()) {
                try {
                    getText().removeSpan(item.getSpan());
                    item = createHashTagItem(item.getText(), isSelectableItem);
                    hashTags.set(i, item);
                    getText().setSpan(item.getSpan(), textOffset, item.getText().length() + textOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    BaseLog.d("!refreshClickImageSpan> ex> " + e);
                }
            }
            textOffset += item.getText().length();
        }

        addTextChangedListener(textWatcher);
    }

    private void removeHashTagSpan(int index, boolean removeText) {
        if (index < 0 || index >= hashTags.size()) {
            return;
        }

        try {
            int offset = getOffsetOfTag(index);
            int endOffset = offset + hashTags.get(index).getText().length();
            // With removeText the tag's whole text is deleted; without it, only its last
            // character, the separator. For example, "dog " after "cat " spans [4,8): full removal
            // deletes [4,8), partial removal deletes [7,8).
            int startOffset = removeText ? offset : endOffset - 1;
            getText().delete(startOffset, endOffset);
        } catch (Exception e) {
            BaseLog.d("!removeHashTagSpan> ex: " + e);
        }
        // The span and item are removed even if the text deletion failed.
        getText().removeSpan(hashTags.get(index).getSpan());
        hashTags.remove(index);

        // Clears the selection when the removed tag was the selected one.
        if (index == selectedIndex) {
            selectedIndex = -1;
        }
    }

    /**
     * Start offset of the tag at index, which is the sum of the earlier tags' text lengths; -1
     * when index is out of range.
     */
    private int getOffsetOfTag(int index) {
        int counter = 0;
        int count = hashTags.size();

        for (int i = 0; i < count; i++) {
            if (index == i) {
                return counter;
            }
            counter += hashTags.get(i).getText().length();
        }
        return -1;
    }

    /**
     * Renders the shared template off screen. It is measured with unspecified specs so it takes
     * its natural size, laid out at that size, and then copied from its drawing cache into a
     * mutable bitmap, so the template can be reused for the next tag.
     */
    private BitmapDrawable createTagDrawable(String tag, boolean isEditMode) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        spanTextView.setText(StringUtils.concat("#", tag));
        // isEditMode is shown through the text view's selected state.
        spanTextView.setSelected(isEditMode);

        spanContainer.measure(widthMeasureSpec, heightMeasureSpec);
        spanContainer.layout(0, 0, spanContainer.getMeasuredWidth(), spanContainer.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(spanContainer.getMeasuredWidth(), spanContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-spanContainer.getScrollX(), -spanContainer.getScrollY());
        spanContainer.draw(c);
        spanContainer.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = spanContainer.getDrawingCache();
        Bitmap viewBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
        spanContainer.destroyDrawingCache();

        BitmapDrawable drawable = new BitmapDrawable(getResources(), viewBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private String stripWhitespace(String src) {
        // Removes only spaces, newlines and tabs; other whitespace characters are kept.
        return src.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", "");
    }

    private void removeHashTagAt(int index, boolean delete) {
        // The watcher is detached, so the deletions and re-append below do not trigger tag parsing
        // or removal.
        removeTextChangedListener(textWatcher);

        if (index != -1) {
            removeHashTagSpan(index, delete);
        } else {
            int count = hashTags.size();
            removeTextChangedListener(textWatcher);
            // Runs backwards, so the indices of tags not yet removed stay valid.
            for (int i = count - 1; i >= 0; i--) {
                removeHashTagSpan(i, true);
            }
        }

        // Rebuilds the Editable from its plain string, which drops every span; redrawHashTagSpans
        // then puts back the spans of the remaining tags on their new ranges.
        if (delete) {
            String text = getText().toString();
            getText().clear();
            append(text);
        }

        redrawHashTagSpans();
        addTextChangedListener(textWatcher);
    }

    private HashTagItem createHashTagItem(String tag, boolean isEditMode) {
        HashTagItem item = new HashTagItem(tag, isEditMode);
        BitmapDrawable drawable = createTagDrawable(item.getTag(), isEditMode);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        HashTagDrawableSpan drawableSpan = new HashTagDrawableSpan(drawable) {
            @Override
            public void onClick(int x, int y) {
                selectedIndex = -1;
                boolean removeHashTag = false;

                int length = hashTags.size();
                // The tap is tested against every tag, not just this span, with the click area
                // checked before the drawn area. A hit on the click area removes that tag with its
                // text, and a hit on the drawn area selects it. A miss leaves selectedIndex at -1,
                // so refreshTagSpans clears any selection.
                for (int i = 0; i < length; i++) {
                    HashTagDrawableSpan span = hashTags.get(i).getSpan();
                    Rect drawRect = span.getDrawRect();
                    Rect clickRect = span.getClickRect();

                    if (clickRect.contains(x, y)) {
                        selectedIndex = i;
                        removeHashTag = true;
                        break;
                    } else if (drawRect.contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }

                if (removeHashTag) {
                    removeHashTagAt(selectedIndex, true);
                } else {
                    refreshTagSpans();
                }
            }
        };
        item.setSpan(drawableSpan);
        return item;
    }

    /**
     * The layout must contain a view with id textview. Existing tags keep drawables built from the
     * old template; only tags created afterwards use the new one, while redrawHashTagSpans re-lays
     * the current spans and notifies the listener.
     */
    public void setHashTagImageSpanItemView(@LayoutRes int layoutResId) {
        spanContainer = (ViewGroup) View.inflate(getContext(), layoutResId, null);
        spanTextView = spanContainer.findViewById(R.id.textview);
        spanTextView.setMaxWidth(spanMaxWidth);
        redrawHashTagSpans();
    }

    public void setOnHashTagChangeListener(OnHashTagChangeListener listener) {
        changeListener = listener;
    }
}
