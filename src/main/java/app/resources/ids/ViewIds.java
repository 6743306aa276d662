package app.resources.ids;

import com.milevo.toast.file.R;

/**
 * Groups R view ids under neutral names; values come from R.id.
 */
public final class ViewIds {
    public static final int primaryViewId = R.id.txt_question;
    public static final int secondaryViewId = R.id.edt_mp_name;
    public static final int tertiaryViewId = R.id.edt_ums;
}
