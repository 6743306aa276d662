/*
 * Binds slide-banner items to image views for the shared slide-banner base adapter, which is given
 * the infinite-scroll option. Each created holder inflates the banner image layout, and binding
 * sets that holder's image from the item's drawable resource.
 */
package com.milevo.toast.file.view.main.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.slidebanner.BaseSlideBannerAdapter;

public class BannerAdapter extends BaseSlideBannerAdapter<Banner> {
    public BannerAdapter(boolean infinityScroll) {
        super(infinityScroll);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class binds first, and any holder that is not a BannerViewHolder gets only that
        // base binding.
        super.onBindViewHolder(holder, position);

        if (!(holder instanceof BannerViewHolder)) {
            return;
        }


        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
        // A resource of -1 skips setImageResource, so a recycled view keeps the image it showed
        // before.
        if (getItem(position).getDrawableRes() != -1) {
            bannerViewHolder.bannerImage.setImageResource(getItem(position).getDrawableRes());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_banner_image, parent, false);
        return new BannerViewHolder(view);
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView bannerImage;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);

            bannerImage = itemView.findViewById(R.id.banner_image);
        }
    }
}
