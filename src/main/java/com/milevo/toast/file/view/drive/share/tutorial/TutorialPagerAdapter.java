/*
 * Supplies ViewPager pages that each show one image and one title. The titles are read from a
 * string array resource and the images are passed in as drawable ids.
 */
package com.milevo.toast.file.view.drive.share.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.milevo.toast.file.R;

public class TutorialPagerAdapter extends PagerAdapter {
  private final String[] titles;
  private final int[] images;
  private final int count;

  public TutorialPagerAdapter(Context context, @ArrayRes int titleRes, @DrawableRes int[] imageResIds) {
    Resources resources = context.getResources();

    titles = resources.getStringArray(titleRes);
    images = imageResIds;
    // The page count is the title count, so imageResIds needs at least as many entries for
    // images[position] to stay in range.
    count = titles.length;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return count;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    View pageView = inflater.inflate(R.layout.view_share_tutorial_page, container, false);
    ImageView imageView = pageView.findViewById(R.id.tutorial_image);
    TextView titleView = pageView.findViewById(R.id.tutorial_title);

    imageView.setImageResource(images[position]);
    titleView.setText(titles[position]);
    // The page view is added to the container and also returned as the page key. That lets
    // isViewFromObject compare by equals and destroyItem remove the page by casting the key back
    // to View.
    container.addView(pageView);

    return pageView;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view.equals(object);
  }
}
