/*
 * Attaches to a navigation header subtree that already exists. bind looks up five required child
 * views by id in a fixed order and throws, naming the first id it cannot find. No inflate method
 * exists, so the root view always comes from a hierarchy built elsewhere.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

/**
 * This class also binds the top_path view inside FolderChooserDialogBinding. That view must
 * therefore be a RelativeLayout holding all five ids below.
 */
public final class FolderNavigationBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ImageButton goToParentFolderButton;

    @NonNull
    public final TextView folderNameTextView;

    @NonNull
    public final LinearLayout folderPathNameContainer;

    @NonNull
    public final Button newFolderButton;

    /** The path mark (top_folder_path) shown beside the parent button. */
    @NonNull
    public final View pathSeparatorView;

    /**
     * Refers to the same object as root, so this field and getRoot return one and the same view.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * bind passes the same cast rootView as both root and rootLayout.
     */
    private FolderNavigationBinding(@NonNull RelativeLayout root,
            @NonNull ImageButton goToParentFolderButton, @NonNull TextView folderNameTextView,
            @NonNull LinearLayout folderPathNameContainer, @NonNull Button newFolderButton,
            @NonNull View pathSeparatorView, @NonNull RelativeLayout rootLayout) {
        this.root = root;
        this.goToParentFolderButton = goToParentFolderButton;
        this.folderNameTextView = folderNameTextView;
        this.folderPathNameContainer = folderPathNameContainer;
        this.newFolderButton = newFolderButton;
        this.pathSeparatorView = pathSeparatorView;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static FolderNavigationBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it identifies the missing view.
        int id;
        missingId: {
            id = R.id.btn_go_to_parent_folder;
            // The lookups run in declaration order, and the first failure stops the rest. Only one
            // missing id is reported even when several are absent.
            ImageButton goToParentFolderButton = (ImageButton) rootView.findViewById(id);
            if (goToParentFolderButton == null) {
                break missingId;
            }

            id = R.id.folder_name_textview;
            TextView folderNameTextView = (TextView) rootView.findViewById(id);
            if (folderNameTextView == null) {
                break missingId;
            }

            id = R.id.folder_path_name_container;
            LinearLayout folderPathNameContainer = (LinearLayout) rootView.findViewById(id);
            if (folderPathNameContainer == null) {
                break missingId;
            }

            id = R.id.new_folder_button;
            Button newFolderButton = (Button) rootView.findViewById(id);
            if (newFolderButton == null) {
                break missingId;
            }

            id = R.id.top_folder_path;
            View pathSeparatorView = rootView.findViewById(id);
            if (pathSeparatorView == null) {
                break missingId;
            }

            // the root view itself is also exposed as a field
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            // If rootView is not a RelativeLayout, this cast fails with ClassCastException rather
            // than the NullPointerException below.
            return new FolderNavigationBinding((RelativeLayout) rootView, goToParentFolderButton,
                    folderNameTextView, folderPathNameContainer, newFolderButton, pathSeparatorView, rootLayout);
        }
        // Turns the numeric id into its resource name for the message. For example, a missing
        // new_folder_button yields a message ending in ":id/new_folder_button".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
