/*
 * Holds the number of connections a user picks for a DRIVE or DEVICE subscription and maps that
 * number to a billing SKU name. The count lives in LiveData starting at 1 and is changed through
 * increase, decrease or setCount. getSelectedItemName reads the count as a 1-based index into the
 * group's SKU list.
 */
package com.milevo.toast.file.view.setting.product.catalog.subscription;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.billing.util.BillingUtils;

import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.util.CollectionUtils;

import java.util.List;

public class SubscriptionCountViewModel extends ViewModel {

    private final SubscriptionGroup group;
    /**
     * Starts at 1 so observers get a value at once; the helpers below still treat null as 1.
     */
    private final MutableLiveData<Integer> count = new MutableLiveData<>(1);

    public SubscriptionCountViewModel(SubscriptionGroup group) {
        this.group = group;
    }

    public void increase() {
        Integer value = count.getValue();
        if (value == null) {
            count.setValue(1);
        } else {
            count.setValue(value + 1);
        }
    }

    public LiveData<Integer> getCount() {
        return count;
    }

    @Nullable
    public String getSelectedItemName(Context context) {
        if (group == null) return null;

        Integer countValue = count.getValue();
        if (countValue == null) {
            countValue = 1;
        }

        List<String> skus = null;
        if (group == SubscriptionGroup.DRIVE) {
            skus = BillingUtils.getDriveSkus(context);
        } else if (group == SubscriptionGroup.DEVICE) {
            skus = BillingUtils.getDeviceSkus(context);
        }

        // The count is a 1-based position: a count of 3 returns the third SKU, at index 2, and a
        // list of only two SKUs gives null. A group other than DRIVE or DEVICE leaves skus null,
        // which also gives null.
        if (!CollectionUtils.isEmptyOrNull(skus) && skus.size() >= countValue) {
            return skus.get(countValue - 1);
        }

        return null;
    }

    public SubscriptionGroup getGroup() {
        return group;
    }

    public void setCount(int count) {
        this.count.setValue(count);
    }

    public void decrease() {
        Integer value = count.getValue();
        // Floors at 1, so decreasing from 1 or from null leaves 1; setCount has no such floor.
        if (value == null || value <= 1) {
            count.setValue(1);
        } else {
            count.setValue(value - 1);
        }
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final SubscriptionGroup group;

        public Factory(SubscriptionGroup group) {
            this.group = group;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a SubscriptionCountViewModel bound to the
            // stored group.
            return (T) new SubscriptionCountViewModel(group);
        }
    }
}
