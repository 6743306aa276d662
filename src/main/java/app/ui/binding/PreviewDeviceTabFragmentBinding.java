/*
 * Binds the preview device tab layout, whose root is a NestedScrollView. inflate creates the
 * layout unattached and passes it to bind, which looks up seven child views by ID in order and
 * returns a binding holding all of them, or throws a NullPointerException with the resource name
 * of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;

public final class PreviewDeviceTabFragmentBinding implements ViewBinding {

    /**
     * The scroll view root; bind casts the given view to NestedScrollView, so binding any other
     * root type throws ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final CommonLoadingBar commonLoadingBar;

    /**
     * A ConstraintLayout Group, which lets callers change the visibility of its referenced views
     * together.
     */
    @NonNull
    public final Group commonViewGroup;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button purchaseButton;

    @NonNull
    public final TextView title;

    /**
     * Only bind calls this, after every lookup has returned a non-null view.
     */
    private PreviewDeviceTabFragmentBinding(
        @NonNull final NestedScrollView rootView,
        @NonNull final CommonLoadingBar commonLoadingBar,
        @NonNull final Group commonViewGroup,
        @NonNull final ConstraintLayout container,
        @NonNull final ImageView image,
        @NonNull final TextView message,
        @NonNull final Button purchaseButton,
        @NonNull final TextView title
    ) {
        this.rootView = rootView;
        this.commonLoadingBar = commonLoadingBar;
        this.commonViewGroup = commonViewGroup;
        this.container = container;
        this.image = image;
        this.message = message;
        this.purchaseButton = purchaseButton;
        this.title = title;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewDeviceTabFragmentBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false keeps the inflater from attaching and returns the inflated root itself,
        // which bind needs.
        View root = inflater.inflate(R.layout.preview_current_device_tab_fragment, parent, false);
        if (attachToParent) {
            // Reached only with attachToParent true, which requires parent to be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewDeviceTabFragmentBinding bind(@NonNull View view) {
        int id;
        // A lookup returning null breaks this block; id then holds that view's ID, and control
        // skips the return and reaches the throw below.
        missingId : {
            id = R.id.common_loading_bar;
            CommonLoadingBar commonLoadingBar = (CommonLoadingBar) view.findViewById(id);
            if (commonLoadingBar == null) {
                break missingId;
            }

            id = R.id.common_view_group;
            Group commonViewGroup = (Group) view.findViewById(id);
            if (commonViewGroup == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = (ConstraintLayout) view.findViewById(id);
            if (container == null) {
                break missingId;
            }

            // image, message and title are looked up by IDs from library R classes; findViewById
            // matches by integer value, so the layout's views must carry those same IDs.
            id = androidx.preference.R.id.image;
            ImageView image = (ImageView) view.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = androidx.preference.R.id.message;
            TextView message = (TextView) view.findViewById(id);
            if (message == null) {
                break missingId;
            }

            id = R.id.purchase_button;
            Button purchaseButton = (Button) view.findViewById(id);
            if (purchaseButton == null) {
                break missingId;
            }

            id = androidx.media.R.id.title;
            TextView title = (TextView) view.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new PreviewDeviceTabFragmentBinding((NestedScrollView) view, commonLoadingBar, commonViewGroup,
                container, image, message, purchaseButton, title);
        }
        // If an ID has no resource entry, getResourceName throws Resources.NotFoundException
        // instead.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
