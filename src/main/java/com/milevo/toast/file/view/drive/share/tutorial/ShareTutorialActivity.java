/*
 * Shows a paged share tutorial whose titles and images are chosen by the share direction read from
 * the launching Intent. onCreate sets the layout and calls init, which reads the direction, loads
 * the indicator sizes, and then builds the pager and its dots. After that, onPageSelected moves
 * the enlarged, activated dot as the page changes.
 */
package com.milevo.toast.file.view.drive.share.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;

public class ShareTutorialActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener {
  @BindView(R.id.tutorial_pager)
  ViewPager tutorialPager;

  @BindView(R.id.indicator)
  LinearLayout indicator;

  private ShareDirection direction;
  private int indicatorSpacing;
  private int selectedIndicatorSize;
  private int defaultIndicatorSize;
  /**
   * Index of the page whose dot is active; it starts at 0 because setupPager activates the first
   * dot.
   */
  private int currentPage = 0;

  /**
   * Order matters here, because setupPager needs the direction and the indicator sizes set by the
   * two earlier calls.
   */
  private void init() {
    readShareDirection();
    loadIndicatorDimens();
    setupPager();
  }

  private View createIndicatorView() {
    ImageView view = new ImageView(this);

    view.setImageResource(R.drawable.indicator_remote_device_tutorial);

    return view;
  }

  private void readShareDirection() {
    Intent intent = getIntent();
    String value = intent.getStringExtra("ARG_SHARE_DIRECTION");

    // A missing or empty extra falls back to FROMME. Any other value must be the exact name of a
    // ShareDirection constant, because valueOf throws IllegalArgumentException otherwise.
    direction = TextUtils.isEmpty(value) ? ShareDirection.FROMME : ShareDirection.valueOf(value);
  }

  private void setupPager() {
    TutorialPagerAdapter adapter;
    @ArrayRes int stringRes;
    @DrawableRes int[] imageResIds;

    if (direction.equals(ShareDirection.FROMME)) {
      stringRes = R.array.tutorial_share_from_me;
      imageResIds = new int[] {
        R.drawable.img_onboarding_share_1,
        R.drawable.img_onboarding_share_2,
        R.drawable.img_onboarding_share_3,
      };
    } else {
      stringRes = R.array.tutorial_share_to_me;
      imageResIds = new int[] {
        R.drawable.img_onboarding_receive
      };
    }

    adapter = new TutorialPagerAdapter(this, stringRes, imageResIds);

    tutorialPager.setAdapter(adapter);
    tutorialPager.addOnPageChangeListener(this);


    // The page count comes from the title array's length, not from imageResIds.
    int indicatorCount = adapter.getCount();

    // Page indicators are only shown when there is more than one page
    if (indicatorCount > 1) {
      for (int i = 0; i < indicatorCount; i++) {
        View view = createIndicatorView();
        indicator.addView(view);
        // Each dot is sized right after it is added, because updateIndicator finds it by child
        // index; only the first dot starts active.
        updateIndicator(i, i == 0);
      }
    }
  }

  private void loadIndicatorDimens() {
    indicatorSpacing = (int) (getResources().getDimension(R.dimen.remote_device_tutorial_indicator_space));
    selectedIndicatorSize = (int) (getResources().getDimension(R.dimen.remote_device_tutorial_indicator_selected));
    defaultIndicatorSize = (int) (getResources().getDimension(R.dimen.remote_device_tutorial_indicator_default));
  }

  /**
   * The active dot is selectedIndicatorSize wide, and every dot is defaultIndicatorSize high.
   * Every dot gets spacing on its right, and all but the first also get spacing on the left. With
   * a spacing of 4 px, neighbouring dots sit 8 px apart and the first dot starts flush.
   */
  private void updateIndicator(int position, boolean isActive) {
    View view = indicator.getChildAt(position);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
      isActive ? selectedIndicatorSize : defaultIndicatorSize,
      defaultIndicatorSize
    );

    lp.leftMargin = position > 0 ? indicatorSpacing : 0;
    lp.rightMargin = indicatorSpacing;

    view.setLayoutParams(lp);
    view.setActivated(isActive);
  }

  @OnClick(R.id.btn_close)
  public void onClickClose() {
    onBackPressed();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initLayout(R.layout.activity_share_tutorial);
    toggleFullScreen(false);
    init();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Nothing (do not use)
  }

  @Override
  public void onPageSelected(int position) {
    // The new page's dot is activated first, then the previous one held in currentPage is reset.
    updateIndicator(position, true);
    updateIndicator(currentPage, false);
    currentPage = position;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Nothing (do not use)
  }
}
