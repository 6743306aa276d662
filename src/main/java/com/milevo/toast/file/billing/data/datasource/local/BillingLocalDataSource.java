/*
 * Room database of purchase records, opened once as the file purchase_db. getInstance uses
 * double-checked locking, so only the first caller builds the database. Later callers get that
 * same instance whatever context they pass.
 */
package com.milevo.toast.file.billing.data.datasource.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;

/**
 * Data read/write business logic for persistency layer backed by Room.
 * Use this to cache SkuDetails or anything else related to a purchase.
 */
@Database(entities = {PurchaseRecord.class}, version = 1, exportSchema = false)
public abstract class BillingLocalDataSource extends RoomDatabase {

    // In BillingLocalDataSource_Impl this returns one shared AugmentedSkuDaoImpl.
    public abstract AugmentedSkuDao augmentedSkuDao();

    private static BillingLocalDataSource instance;

    public static BillingLocalDataSource getInstance(final Context context) {
        if (instance == null) {
            synchronized (BillingLocalDataSource.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    private static BillingLocalDataSource buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                BillingLocalDataSource.class, "purchase_db")
                .build();
    }
}
