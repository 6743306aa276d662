/*
 * Shows a preview of the drive tab with an HTML message and a login button that opens the login
 * activity. ButterKnife binds the views in onCreateView before setupViews uses them, and the
 * fragment registers itself as a layout listener on its root so the content block is re-centred
 * whenever the root is laid out. onDestroyView removes that listener before unbinding the views.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.base.BaseFragment;

public class PreviewDriveTabFragment extends BaseFragment implements View.OnLayoutChangeListener
{
    private Unbinder unbinder;

    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.preview_content_layout)
    LinearLayout previewContentLayout;
    @BindView(R.id.login_btn)
    Button loginButton;

    @OnClick(R.id.login_btn)
    void clickLogin() {
        ActivityNavigator.startLoginActivity(getActivity(), 0, null, LoginConfig.TYPE.NONE);
    }

    private void setupViews() {
        // Relocate message text-view in middle of parent view.
        rootView.addOnLayoutChangeListener(this);

        // Html.fromHtml renders the markup in the string resource.
        textView.setText(Html.fromHtml(getString(R.string.preview_drive_tab_message)));

        TouchEffectUtils.applyPressEffect(loginButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.preview_drive_tab_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        if (rootView != null) {
            // Removed before the views are unbound, since onLayoutChange reads the bound
            // previewContentLayout.
            rootView.removeOnLayoutChangeListener(this);
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Centres the content in the root height minus the bottom space. Example: root 1000 px,
        // bottom space 200 px and content 400 px give (800 - 400) * 0.5 = 200 px top and bottom
        // margins; a negative result is clamped to 0.
        int contentHeight = previewContentLayout.getHeight();
        int topMargin = (int)(rootView.getHeight() - getResources().getDimension(R.dimen.preview_drive_tab_fragment_bottom_space));
        int margin = Math.max((int)((topMargin - contentHeight) * 0.5f), 0);

        // Skips a zero margin and a margin that already matches the content's top, so margins are
        // not set again on every layout pass once the content is in place.
        if (margin > 0 && margin != previewContentLayout.getTop()) {
            ViewUtils.setMargins(previewContentLayout, 0, margin, 0, margin);
        }
    }
}
