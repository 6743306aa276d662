/*
 * Header row of the navigation drawer, inflated through a view-binding class rather than
 * ButterKnife. Construction inflates the layout from the parent's context, passes its root to the
 * base holder and subscribes to row clicks, which publish the header's drawer type with an empty
 * string. The caller then uses setPurchaseStatus to choose one of three labels for the product
 * name text. Until that call, the text stays as the layout inflated it.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.binding.NavigationDrawerHeaderBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import io.reactivex.subjects.PublishSubject;

public class HeaderViewHolder extends AppViewHolder {

    private final NavigationDrawerHeaderBinding binding;

    public HeaderViewHolder(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                            ViewGroup parent, NavigationDrawerType item) {
        // attachToRoot is false because the list attaches item views itself; the parent is still
        // passed so that layout params are resolved against it.
        this(NavigationDrawerHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
            onItemClick, parent, item);
    }

    /**
     * Takes an already inflated binding so that super can receive its root before the binding
     * field is assigned.
     */
    private HeaderViewHolder(NavigationDrawerHeaderBinding binding,
                             PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                             ViewGroup parent, NavigationDrawerType item) {
        super(binding.getRoot());
        this.binding = binding;
        setClickListener(onItemClick, parent, item);
    }

    private void setClickListener(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                                  ViewGroup parent, NavigationDrawerType item) {
        RxViews.clicksInGroup(itemView, parent)
                .subscribe(nothing -> onItemClick.onNext(new Pair<>(item, "")));
    }

    /**
     * Each enum value maps to exactly one string resource, so every non-null status sets the text.
     * A null status throws NullPointerException at the switch.
     */
    public void setPurchaseStatus(FileManagerPurchaseStatus status) {
        // 구매 유무 및 구매내역 여부에 따라 문구 변경.
        switch (status) {
            case PURCHASED:
                // 구매한 상태.
                binding.productNameTextView.setText(R.string.label_using);
                break;
            case NOT_PURCHASED_FIRST_USER:
                // 신규 사용자
                binding.productNameTextView.setText(R.string.trial_subscription);
                break;
            case NOT_PURCHASED_HAS_HISTORY:
                // 구매 이력 있는 상태에서 구매한 상태가 아님
                binding.productNameTextView.setText(R.string.purchase_premium_again);
                break;
        }
    }

    public enum FileManagerPurchaseStatus {
        PURCHASED,  // 구매한 상태.
        NOT_PURCHASED_FIRST_USER,  // 신규 사용자
        NOT_PURCHASED_HAS_HISTORY; // 구매 이력 있는 상태에서 구매한 상태가 아님.
    }

}
