/*
 * Implements AugmentedSkuDao against the AugmentedSkuDetails table of the RoomDatabase it is
 * given. Both methods return lazy RxJava sources, so the database is touched only when a
 * subscriber runs them, on whatever scheduler the caller chooses. Record properties map to columns
 * by position: orderId to sku, token to price, productId to title, receipt to description, and
 * signature to originalJson. findBySku reads them back in the same order.
 */
package com.milevo.toast.file.billing.data.datasource.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AugmentedSkuDaoImpl implements AugmentedSkuDao {
    // This is the database both methods run against. It owns the transaction used by insert and
    // the connection behind the query cursor.
    private final RoomDatabase __db;

    // The adapter is built once per DAO and reused for every insert.
    private final EntityInsertionAdapter<PurchaseRecord> __insertionAdapterOfPurchaseRecord;

    public AugmentedSkuDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPurchaseRecord = new EntityInsertionAdapter<PurchaseRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row with the same sku, which is the table's primary key,
                // rather than rejecting the insert.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`sku`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
                // Each property is bound to its placeholder by position, and a null goes through
                // bindNull. A null orderId lands in the NOT NULL sku column, so that insert fails
                // and the Completable emits an error.
                if (value.getOrderId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getOrderId());
                }
                if (value.getToken() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getToken());
                }
                if (value.getProductId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getProductId());
                }
                if (value.getReceipt() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getReceipt());
                }
                if (value.getSignature() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSignature());
                }
            }
        };
    }

    @Override
    public Completable insert(final PurchaseRecord augmentedSkuDetails) {
        // Nothing runs until subscription, and each new subscription inserts the record again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfPurchaseRecord.insert(augmentedSkuDetails);
                    // If insert throws, this line is skipped and endTransaction in finally rolls
                    // back. The exception then reaches the Completable as an error.
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Maybe<PurchaseRecord> findBySku(String sku) {
        final String _sql_query = "SELECT * FROM AugmentedSkuDetails WHERE sku = ?";
        // The query object comes from Room's shared pool with one argument slot. It is bound here,
        // when findBySku is called, not at subscription.
        final RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(_sql_query, 1);
        int _argIndex = 1;
        if (sku == null) {
            roomQuery.bindNull(_argIndex);
        } else {
            roomQuery.bindString(_argIndex, sku);
        }
        // Maybe completes empty when the callable returns null, meaning no row matched the sku.
        // Otherwise it emits the record.
        return Maybe.fromCallable(new Callable<PurchaseRecord>() {
            @Override
            public PurchaseRecord call() throws Exception {
                // The cursor is closed in finally, even when a column lookup throws.
                final Cursor _cursor = DBUtil.query(__db, roomQuery, false, null);
                try {
                    // This throws if the table lacks any of the five columns.
                    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
                    final PurchaseRecord _result;
                    // sku is the primary key, so at most one row matches and only the first is
                    // read.
                    if(_cursor.moveToFirst()) {
                        _result = new PurchaseRecord();
                        final String _tmpSku;
                        if (_cursor.isNull(_cursorIndexOfSku)) {
                            _tmpSku = null;
                        } else {
                            _tmpSku = _cursor.getString(_cursorIndexOfSku);
                        }
                        _result.setOrderId(_tmpSku);
                        final String _tmpPrice;
                        if (_cursor.isNull(_cursorIndexOfPrice)) {
                            _tmpPrice = null;
                        } else {
                            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                        }
                        _result.setToken(_tmpPrice);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _result.setProductId(_tmpTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        _result.setReceipt(_tmpDescription);
                        final String _tmpOriginalJson;
                        if (_cursor.isNull(_cursorIndexOfOriginalJson)) {
                            _tmpOriginalJson = null;
                        } else {
                            _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                        }
                        _result.setSignature(_tmpOriginalJson);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when this callable is garbage collected. That
                // lets the same Maybe be subscribed to more than once.
                roomQuery.release();
            }
        });
    }

    // BillingLocalDataSource_Impl registers this empty list for AugmentedSkuDao, meaning no type
    // converters are needed.
    public static List<Class<?>> emptyTypeConverters() {
        return Collections.EMPTY_LIST;
    }
}
