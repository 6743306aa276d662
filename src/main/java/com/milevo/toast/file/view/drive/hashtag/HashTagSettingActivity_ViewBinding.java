/*
 * Connects HashTagSettingActivity's fields and click handlers to views found under the given root
 * view, and undoes this on unbind. The constructor looks up each view by id and fails if one is
 * missing or has the wrong type. It wires the save button to clickSaveButton, and both the content
 * area and the toolbar to onClickLayout. unbind clears the fields and listeners and can run only
 * once.
 */
package com.milevo.toast.file.view.drive.hashtag;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;
import com.milevo.toast.file.view.common.hashtag.setting.HashTagEditText;

public class HashTagSettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

	private HashTagSettingActivity target;

	/**
	 * Kept so that unbind can remove the click listeners set in the constructor.
	 */
	private View saveButtonView;
	private View contentLayoutView;
	private View toolbarView;

	@UiThread
	public HashTagSettingActivity_ViewBinding(final HashTagSettingActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
		target.editText = Utils.findRequiredViewAsType(source, R.id.hashtag_edittext, "field 'editText'", HashTagEditText.class);
		view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'clickSaveButton'");
		target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", Button.class);
		saveButtonView = view;
		// DebouncingOnClickListener ignores further clicks until the next main-thread frame, so a
		// quick double tap on save calls clickSaveButton once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickSaveButton();
			}
		});
		target.recommendedTagEditText = Utils.findRequiredViewAsType(source, R.id.recommended_tag_edittext, "field 'recommendedTagEditText'", EditText.class);
		target.systemTagContainer = Utils.findRequiredViewAsType(source, R.id.system_tag_container, "field 'systemTagContainer'", RelativeLayout.class);
		target.systemTagEditText = Utils.findRequiredViewAsType(source, R.id.system_tag_edittext, "field 'systemTagEditText'", HashTagEditText.class);

		view = Utils.findRequiredView(source, R.id.content_layout, "method 'onClickLayout'");
		contentLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickLayout();
			}
		});

		// A tap on the toolbar also hides the keyboard, through the same handler as the content
		// area.
		view = Utils.findRequiredView(source, R.id.toolbar, "method 'onClickLayout'");
		toolbarView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickLayout();
			}
		});
	}

	@Override
	public void unbind() {
		HashTagSettingActivity target = this.target;
		// A second unbind throws, because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.scrollView = null;
		target.editText = null;
		target.saveButton = null;
		target.recommendedTagEditText = null;
		target.systemTagContainer = null;
		target.systemTagEditText = null;

		saveButtonView.setOnClickListener(null);
		saveButtonView = null;
		contentLayoutView.setOnClickListener(null);
		contentLayoutView = null;
		toolbarView.setOnClickListener(null);
		toolbarView = null;

		// The base class clears its own bindings after this class has cleared the activity's
		// fields and listeners.
		super.unbind();
	}
}
