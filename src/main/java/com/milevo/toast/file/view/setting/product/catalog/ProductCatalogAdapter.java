/*
 * Lists every ProductType as a row, followed by one transparent footer, and turns row clicks into
 * (position, ProductType) pairs on the itemEventSubject inherited from RxRecyclerViewAdapter. View
 * type 0 is a product row and 1 is the footer, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on that split. With four types, positions 0–3 are rows and position
 * 4 is the footer.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;

import io.reactivex.subjects.PublishSubject;

public class ProductCatalogAdapter extends RxRecyclerViewAdapter {
    @Override
    public int getItemCount() {
        // One row per product type plus a trailing footer.
        return ProductType.values().length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the number of types is the footer; with four types, position 4
        // maps to view type 1.
        if (position >= ProductType.values().length) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders show a fixed layout and have nothing to bind.
        if (holder.getItemViewType() == 1) {
            return;
        }

        ((ProductViewHolder) holder).bind(ProductType.values()[position]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.footer_list_item_transparent, parent, false);
            return new SimpleViewHolder(view);
        }

        final View view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.product_group_item, parent, false);
        return new ProductViewHolder(view, itemEventSubject, parent);
    }

    private static class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView groupNameText;
        private final TextView descriptionText;
        private final TextView priceText;
        private final ImageView imageView;

        /**
         * Stores the type as the item view's tag, so the click handler reads whichever type is
         * currently bound, even after the holder is recycled and rebound.
         */
        private void bind(ProductType type) {
            if (type == null) return;

            groupNameText.setText(type.getTypeNameRes());
            descriptionText.setText(type.getDescriptionRes());
            priceText.setText(type.getPriceRes());
            imageView.setImageResource(type.getImageRes());
            itemView.setTag(type);
        }

        /**
         * Pairs the holder's current adapter position with the view's tag, which is the
         * ProductType set in bind.
         */
        private void emitClick(final PublishSubject<Pair<Integer, Object>> clicks, final View v) throws Exception {
            clicks.onNext(new Pair<>(getAdapterPosition(), v.getTag()));
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> clicks, ViewGroup parent) {
            RxViews.clicksInGroup(itemView, parent)
                .subscribe(v -> emitClick(clicks, v));
        }

        /**
         * The click subscription is made once per holder at creation, not in bind, so rebinding
         * never adds subscribers.
         */
        private ProductViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> clicks, ViewGroup parent) {
            super(itemView);

            groupNameText = itemView.findViewById(R.id.group_name_textview);
            descriptionText = itemView.findViewById(R.id.description_textview);
            priceText = itemView.findViewById(R.id.price_textview);
            imageView = itemView.findViewById(R.id.imageview);

            bindClicks(clicks, parent);
        }
    }
}
