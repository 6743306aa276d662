/*
 * Attribute-id arrays for obtainStyledAttributes, whose order sets each value's index: in
 * ToolbarIcon 0 is back and 1 is close; in StatusBar 0 is the color.
 */
package core.lib.app.base;

import com.milevo.toast.file.R;

/**
 * Theme attributes the screens read: the toolbar's back and close icons, and the status bar
 * color.
 */
public final class ThemeStyleables {
    public static final int[] ToolbarIcon = {R.attr.toolbarBackIcon, R.attr.toolbarCloseIcon};
    public static final int[] StatusBar = {R.attr.statusBarColor};

    private ThemeStyleables() {
    }
}
