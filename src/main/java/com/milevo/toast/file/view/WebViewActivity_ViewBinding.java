/*
 * Binds WebViewActivity's toolbar and web view from the given view and clears them on unbind. It
 * builds on the base binding, which fills its own optional toolbar field first.
 */
package com.milevo.toast.file.view;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class WebViewActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups throw if the layout lacks the id, unlike the base's optional toolbar lookup.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws here; this class's fields are cleared before super.unbind clears the
    // base field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webView = null;

    super.unbind();
  }
}
