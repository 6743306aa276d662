package com.milevo.toast.file.billing.data.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Persists a {@link PurchaseRecord} in the {@link BillingLocalDataSource}.
 */

@Dao
public interface AugmentedSkuDao {

    /**
     * Stores a {@link PurchaseRecord} in the {@link BillingLocalDataSource}, replacing one with the same SKU.
     *
     * @param augmentedSkuDetails the SKU details object to be cached.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(PurchaseRecord augmentedSkuDetails);

    /**
     * sku is the primary key, so there is at most one match; with none, the Maybe completes empty.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku = :sku")
    Maybe<PurchaseRecord> findBySku(String sku);
}
