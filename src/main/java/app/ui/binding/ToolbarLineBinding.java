/*
 * Attaches to an existing RelativeLayout and exposes its required line view and AppCompat Toolbar.
 * bind looks up the two ids in order and throws a NullPointerException naming the first one that
 * is absent. No inflate method exists, so the caller always supplies the view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class ToolbarLineBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final View line;

    @NonNull
    public final Toolbar toolbar;

    private ToolbarLineBinding(@NonNull RelativeLayout root, @NonNull View line,
            @NonNull Toolbar toolbar) {
        this.root = root;
        this.line = line;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarLineBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The same R.id.line constant that FolderChooserDialogBinding uses; a failure here
            // reports ":id/line".
            id = R.id.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The cast targets androidx.appcompat Toolbar, so a framework android.widget.Toolbar
            // under this id would throw ClassCastException.
            Toolbar toolbar = (Toolbar) rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new ToolbarLineBinding((RelativeLayout) rootView, line, toolbar);
        }
        // Reached only through a break, with id holding whichever of the two lookups returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
