package com.milevo.toast.file.view.common.hashtag.setting;

/**
 * Mapped item holding a hash tag text and its span.
 */
public class HashTagItem {

    private String text;
    private boolean selectable;
    private HashTagDrawableSpan span;

    /**
     * Create item with string and selectable.
     * @param text String to attach.
     */
    HashTagItem(final String text, final boolean selectable) {
        this.text = text;
        this.selectable = selectable;
    }

    /** Returns attached HashTagDrawableSpan. */
    HashTagDrawableSpan getSpan() {
        return span;
    }

    /** Returns the text with all spaces removed. */
    public String getTag() {
        // Removes only the space character. "a b" becomes "ab", while tabs stay. Fails if text is
        // null.
        return text.replaceAll(" ", "");
    }
    
    /** Returns attached string value. */
    public String getText() {
        return text;
    }

    /** Returns whether the item is selectable. */
    public boolean isSelectable() {
        return selectable;
    }

    /** Set given hash tag span to mapped item. */
    void setSpan(HashTagDrawableSpan span) {
        // The span stays null until this is called.
        this.span = span;
    }

}
