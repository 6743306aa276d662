/*
 * Lets a Cursor be walked with a for-each loop: hasNext advances it with moveToNext, and next
 * returns the same cursor, now on the new row. Every iterator shares the one cursor and continues
 * from its current position, so a second loop starts where the first ended.
 */
package com.milevo.toast.file.common.rxjava;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Iterator;

public class CursorIterable implements Iterable<Cursor> {
    private Cursor cursor;
    public CursorIterable(Cursor cursor) {
        this.cursor = cursor;
    }

    public static CursorIterable of(Cursor cursor) {
        return new CursorIterable(cursor);
    }

    @NonNull
    @Override
    public Iterator<Cursor> iterator() {
        return CursorIterator.create(cursor);
    }

    static class CursorIterator implements Iterator<Cursor> {
        private final Cursor cursor;

        CursorIterator(Cursor cursor) {
            this.cursor = cursor;
        }

        public static Iterator<Cursor> create(Cursor cursor) {
            return new CursorIterator(cursor);
        }

        @Override
        public boolean hasNext() {
            // Moves the cursor, so calling hasNext twice without next skips a row; returns false
            // once the cursor is closed or past its last row.
            return !cursor.isClosed() && cursor.moveToNext();
        }

        @Override
        public Cursor next() {
            // the cursor has already iterated. we can return itself
            return cursor;
        }
    }
}
