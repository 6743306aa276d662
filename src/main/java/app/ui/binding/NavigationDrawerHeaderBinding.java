/*
 * Binds the two text views of the navigation drawer header layout: inflate creates the layout
 * without attaching it and passes the root to bind, which finds each view by ID and throws a
 * NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class NavigationDrawerHeaderBinding implements ViewBinding {

    /**
     * The inflated root, cast to ConstraintLayout in bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView labelPremiumFileManager;

    @NonNull
    public final TextView productNameTextView;

    private NavigationDrawerHeaderBinding(
        @NonNull final ConstraintLayout rootView,
        @NonNull final TextView labelPremiumFileManager,
        @NonNull final TextView productNameTextView
    ) {
        this.rootView = rootView;
        this.labelPremiumFileManager = labelPremiumFileManager;
        this.productNameTextView = productNameTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * attachToParent true requires a non-null parent; the view is added only after inflation, so
     * bind always gets the layout root.
     */
    @NonNull
    public static NavigationDrawerHeaderBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.navigation_drawer_header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavigationDrawerHeaderBinding bind(@NonNull View view) {
        int id;
        // Lookups run in order, label then product name; the first null breaks out with id still
        // set to that view's ID.
        missingId : {
            id = R.id.label_premium_file_manager;
            TextView labelPremiumFileManager = (TextView) view.findViewById(id);
            if (labelPremiumFileManager == null) {
                break missingId;
            }

            // The field productNameTextView is bound to this setting_item ID, whose entry name
            // differs from the field's.
            id = R.id.setting_item_product_name_textview;
            TextView productNameTextView = (TextView) view.findViewById(id);
            if (productNameTextView == null) {
                break missingId;
            }

            return new NavigationDrawerHeaderBinding((ConstraintLayout) view, labelPremiumFileManager,
                productNameTextView);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
