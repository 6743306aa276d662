package app.resources.ids;

import com.milevo.toast.file.R;

/**
 * Groups R layout ids under neutral names; values come from R.layout.
 */
public final class LayoutIds {
    public static final int headerLayoutId = R.layout.item_header_setting;
    public static final int footerLayoutId = R.layout.item_check_have_role;
}
