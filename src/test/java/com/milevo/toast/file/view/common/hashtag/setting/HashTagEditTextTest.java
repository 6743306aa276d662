/*
 * Types into a HashTagEditText hosted by a Robolectric activity and reads back the tags it has
 * committed. A space or tab after '#'-separated input turns it into tags, input the field refuses
 * stays in the text uncommitted, and the delete key or a deleted trailing space takes the last tag
 * back into the input.
 */
package com.milevo.toast.file.view.common.hashtag.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashTagEditTextTest {

    private HashTagEditText typed(String text) {
        // Each call builds its own activity and field, so no test shares text or tags with
        // another.
        HashTagEditText edit = new HashTagEditText(Robolectric.buildActivity(Activity.class).setup().get(), null);
        edit.append(text);
        return edit;
    }

    @Test
    public void aSpaceTurnsTheHashSeparatedInputIntoTags() {
        HashTagEditText edit = typed("#sea#sun ");
        assertEquals(Arrays.asList("sea", "sun"), edit.getHashTags());
        edit.append("#s k y\t");
        // Whitespace inside pasted input is dropped: "#s k y" becomes the tag "sky".
        assertEquals(Arrays.asList("sea", "sun", "sky"), edit.getHashTags());
    }

    @Test
    public void tooLongDuplicateOrEleventhTagStaysAsInput() {
        // Twenty-one letters in one word: the field keeps them as plain text and commits no tag.
        HashTagEditText longTag = typed("abcdefghijklmnopqrstu ");
        assertEquals(Collections.emptyList(), longTag.getHashTags());
        assertEquals("abcdefghijklmnopqrstu", longTag.getText().toString());

        HashTagEditText twice = typed("#a#a ");
        assertEquals(Collections.singletonList("a"), twice.getHashTags());
        // Past the first two characters the text still holds the refused duplicate '#a' exactly as
        // typed.
        assertEquals("#a", twice.getText().toString().substring(2));

        // Eleven tags typed: ten are committed, and '#11', the eleventh, is left at the end of the
        // text.
        HashTagEditText many = typed("#1#2#3#4#5#6#7#8#9#10#11 ");
        assertEquals(10, many.getHashTags().size());
        assertEquals("#11", many.getText().toString().substring(many.getText().length() - 3));
    }

    @Test
    public void aKeyboardDeletingTheLastSeparatorReopensThatTagForEditing() {
        HashTagEditText edit = typed("#sea#sun ");
        // The delete key takes the last tag back into the input; a space commits it again.
        edit.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Collections.singletonList("sea"), edit.getHashTags());
        edit.append(" ");
        assertEquals(Arrays.asList("sea", "sun"), edit.getHashTags());

        // A keyboard that edits the text instead of sending the key deletes the trailing space.
        edit.getText().delete(edit.length() - 1, edit.length());
        assertEquals(Collections.singletonList("sea"), edit.getHashTags());
        // Only sea stays committed, while the text still reads sea sun, the reopened sun kept
        // there for editing.
        assertEquals("sea sun", edit.getText().toString());
    }
}
