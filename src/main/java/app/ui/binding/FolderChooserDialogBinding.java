/*
 * Gives typed access to the views of a folder chooser dialog, including a nested navigation header
 * that gets its own binding object. inflate builds the view tree from the
 * folder_chooser_dialog_fragment layout and passes its root to bind. bind finds each required view
 * by id and throws as soon as one is absent, so an instance exists only when every lookup has
 * succeeded. Callers read the public final fields directly and reach the top view through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.DialogErrorEmptyLayout;

// viewbinding for folder_chooser_dialog_fragment.xml
public final class FolderChooserDialogBinding implements ViewBinding {
    /**
     * Same object as the view passed to bind, cast to RelativeLayout; it is exposed only through
     * getRoot.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final CommonLoadingBar commonLoadingBar;

    @NonNull
    public final DialogErrorEmptyLayout errorEmptyLayout;

    @NonNull
    public final View line;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Button selectCompleteButton;

    @NonNull
    public final LinearLayout selectCompleteButtonLayout;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final View topLine;

    /**
     * A nested binding rather than a view: its fields reach the views inside the top_path subtree,
     * and its getRoot returns the top_path view itself.
     */
    @NonNull
    public final FolderNavigationBinding topPath;

    /**
     * Private, so instances come only from bind, which passes a non-null value for every argument.
     */
    private FolderChooserDialogBinding(@NonNull RelativeLayout root, @NonNull Button closeButton,
            @NonNull CommonLoadingBar commonLoadingBar,
            @NonNull DialogErrorEmptyLayout errorEmptyLayout, @NonNull View line,
            @NonNull RecyclerView recyclerView, @NonNull Button selectCompleteButton,
            @NonNull LinearLayout selectCompleteButtonLayout, @NonNull TextView titleTextView,
            @NonNull View topLine, @NonNull FolderNavigationBinding topPath) {
        this.root = root;
        this.closeButton = closeButton;
        this.commonLoadingBar = commonLoadingBar;
        this.errorEmptyLayout = errorEmptyLayout;
        this.line = line;
        this.recyclerView = recyclerView;
        this.selectCompleteButton = selectCompleteButton;
        this.selectCompleteButtonLayout = selectCompleteButtonLayout;
        this.titleTextView = titleTextView;
        this.topLine = topLine;
        this.topPath = topPath;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static FolderChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root instead of the parent,
        // while a non-null parent still supplies LayoutParams for that root; attaching separately
        // below means bind always receives the layout root.
        View root = inflater.inflate(R.layout.folder_chooser_dialog_fragment, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FolderChooserDialogBinding bind(@NonNull View rootView) {
        // Reassigned before every lookup, so after a failed lookup it holds the id that was not
        // found.
        int id;
        // Any null result breaks out of this labeled block to the error path below; reaching the
        // return means all ten lookups succeeded.
        missingId: {
            id = R.id.close_button;
            // findViewById searches rootView and its descendants. If the view with this id is not
            // a Button, the cast throws ClassCastException, which the missingId path does not
            // handle.
            Button closeButton = (Button) rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.common_loading_bar;
            CommonLoadingBar commonLoadingBar = (CommonLoadingBar) rootView.findViewById(id);
            if (commonLoadingBar == null) {
                break missingId;
            }

            id = R.id.error_empty_layout;
            DialogErrorEmptyLayout errorEmptyLayout = (DialogErrorEmptyLayout) rootView.findViewById(id);
            if (errorEmptyLayout == null) {
                break missingId;
            }

            id = R.id.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = R.id.recyclerview;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.select_complete_button;
            Button selectCompleteButton = (Button) rootView.findViewById(id);
            if (selectCompleteButton == null) {
                break missingId;
            }

            id = R.id.select_complete_button_layout;
            LinearLayout selectCompleteButtonLayout = (LinearLayout) rootView.findViewById(id);
            if (selectCompleteButtonLayout == null) {
                break missingId;
            }

            id = R.id.title_textview;
            TextView titleTextView = (TextView) rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.top_line;
            View topLine = rootView.findViewById(id);
            if (topLine == null) {
                break missingId;
            }

            id = R.id.top_path;
            View topPath = rootView.findViewById(id);
            if (topPath == null) {
                break missingId;
            }
            // This call can throw on its own: if top_path lacks one of its five inner ids, the
            // exception comes from FolderNavigationBinding.bind and names that inner id, not one
            // of this layout's ids.
            FolderNavigationBinding binding_topPath = FolderNavigationBinding.bind(topPath);

            // rootView must be a RelativeLayout, or this cast fails even after all the lookups
            // have passed.
            return new FolderChooserDialogBinding((RelativeLayout) rootView, closeButton,
                    commonLoadingBar, errorEmptyLayout, line, recyclerView, selectCompleteButton,
                    selectCompleteButtonLayout, titleTextView, topLine, binding_topPath);
        }
        // getResourceName turns the failing numeric id into its full name. For example, if
        // common_loading_bar is absent, the break leaves id at R.id.common_loading_bar, and the
        // message ends with the package name followed by ":id/common_loading_bar".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
