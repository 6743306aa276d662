/*
 * Constants holding four string resource ids taken from R.string, exposed under neutral field
 * names for other classes to reference.
 */
package app.resources.arrays;

import com.milevo.toast.file.R;

public final class StringIds {
    public static final int messageStringId = R.string.teaching_hand_raised;
    public static final int titleStringId = R.string.title_mentor;
    public static final int buttonStringId = R.string.lal_status_btn_mute;
    public static final int descriptionStringId = R.string.teaching_setting_short;
}
