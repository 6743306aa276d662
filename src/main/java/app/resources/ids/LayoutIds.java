package app.resources.ids;

import com.milevo.toast.file.R;

/**
 * R layout ids, each named after its resource; values come from R.layout.
 */
public final class LayoutIds {
    public static final int itemHeaderSettingLayoutId = R.layout.item_header_setting;
    public static final int itemCheckHaveRoleLayoutId = R.layout.item_check_have_role;
}
