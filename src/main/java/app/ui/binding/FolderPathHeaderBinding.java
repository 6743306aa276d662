/*
 * Attaches to an existing LinearLayout and gives typed access to five required children: three
 * ImageViews and two TextViews. bind is the only way to build an instance. It looks up each id in
 * turn, stops at the first one it cannot find, and throws a NullPointerException carrying that
 * id's resource name. No inflate method exists, so the caller always supplies a view that was
 * already created.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class FolderPathHeaderBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to LinearLayout and returned by getRoot.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView grandParentArrowView;

    @NonNull
    public final TextView grandParentFolderNameTextView;

    @NonNull
    public final ImageView greatGrandParentArrowView;

    /**
     * bind casts the great_grand_parent_folder_btn view to ImageView, so the layout must declare
     * an ImageView or a subclass of it under that id.
     */
    @NonNull
    public final ImageView greatGrandParentFolderButton;

    @NonNull
    public final TextView parentFolderNameTextView;

    /**
     * Private, so instances come only from bind, which checks every argument for null first.
     */
    private FolderPathHeaderBinding(@NonNull LinearLayout root,
            @NonNull ImageView grandParentArrowView,
            @NonNull TextView grandParentFolderNameTextView,
            @NonNull ImageView greatGrandParentArrowView,
            @NonNull ImageView greatGrandParentFolderButton,
            @NonNull TextView parentFolderNameTextView) {
        this.root = root;
        this.grandParentArrowView = grandParentArrowView;
        this.grandParentFolderNameTextView = grandParentFolderNameTextView;
        this.greatGrandParentArrowView = greatGrandParentArrowView;
        this.greatGrandParentFolderButton = greatGrandParentFolderButton;
        this.parentFolderNameTextView = parentFolderNameTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FolderPathHeaderBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so when a lookup fails it holds the id that was missing.
        int id;
        missingId: {
            id = R.id.grand_parent_arrow_view;
            // Lookups run in declaration order; if grand_parent_arrow_view is absent, none of the
            // later ids is checked.
            ImageView grandParentArrowView = (ImageView) rootView.findViewById(id);
            if (grandParentArrowView == null) {
                break missingId;
            }

            id = R.id.grand_parent_folder_name_textview;
            TextView grandParentFolderNameTextView = (TextView) rootView.findViewById(id);
            if (grandParentFolderNameTextView == null) {
                break missingId;
            }

            id = R.id.great_grand_parent_arrow_view;
            ImageView greatGrandParentArrowView = (ImageView) rootView.findViewById(id);
            if (greatGrandParentArrowView == null) {
                break missingId;
            }

            id = R.id.great_grand_parent_folder_btn;
            ImageView greatGrandParentFolderButton = (ImageView) rootView.findViewById(id);
            if (greatGrandParentFolderButton == null) {
                break missingId;
            }

            id = R.id.parent_folder_name_textview;
            TextView parentFolderNameTextView = (TextView) rootView.findViewById(id);
            if (parentFolderNameTextView == null) {
                break missingId;
            }

            // rootView itself must be a LinearLayout; it becomes root and is returned by getRoot.
            return new FolderPathHeaderBinding((LinearLayout) rootView, grandParentArrowView,
                    grandParentFolderNameTextView, greatGrandParentArrowView,
                    greatGrandParentFolderButton, parentFolderNameTextView);
        }
        // For example, a missing parent_folder_name_textview leaves id at that constant, and the
        // thrown message ends with ":id/parent_folder_name_textview".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
