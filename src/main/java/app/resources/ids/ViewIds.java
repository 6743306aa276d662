package app.resources.ids;

import com.milevo.toast.file.R;

/**
 * R view ids, each named after its resource; values come from R.id.
 */
public final class ViewIds {
    public static final int txtQuestionViewId = R.id.txt_question;
    public static final int edtMpNameViewId = R.id.edt_mp_name;
    public static final int edtUmsViewId = R.id.edt_ums;
}
