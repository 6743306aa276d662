/*
 * Gives typed access to the required views of a product option row laid out in
 * view_stoarge_product_option under a ConstraintLayout root. inflate creates the row and passes
 * its root to bind. bind checks eight ids in a fixed order and returns a binding only when all of
 * them resolve. Otherwise it throws a NullPointerException carrying the first missing id's
 * resource name.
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

// viewbinding for view_stoarge_product_option.xml
public final class StorageProductOptionBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView billingPeriod;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView labelSelectProduct;

    @NonNull
    public final TextView labelUsing;

    /**
     * Typed as a plain View; bind does not require any particular view class for middle_line.
     */
    @NonNull
    public final View middleLine;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView price;

    @NonNull
    public final View topLine;

    /**
     * Private, so bind is the only source of instances and every argument is non-null.
     */
    private StorageProductOptionBinding(@NonNull ConstraintLayout root,
            @NonNull TextView billingPeriod, @NonNull TextView description,
            @NonNull TextView labelSelectProduct, @NonNull TextView labelUsing,
            @NonNull View middleLine, @NonNull TextView name, @NonNull TextView price,
            @NonNull View topLine) {
        this.root = root;
        this.billingPeriod = billingPeriod;
        this.description = description;
        this.labelSelectProduct = labelSelectProduct;
        this.labelUsing = labelUsing;
        this.middleLine = middleLine;
        this.name = name;
        this.price = price;
        this.topLine = topLine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static StorageProductOptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching makes inflate return the row's own root, which is what bind
        // needs; a non-null parent still supplies LayoutParams.
        View root = inflater.inflate(R.layout.view_stoarge_product_option, parent, false);
        // Callers passing true must also pass a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StorageProductOptionBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so after a failure it identifies what was missing.
        int id;
        missingId: {
            // findViewById searches rootView and its descendants. If the view with this id is not
            // a TextView, the cast throws ClassCastException instead of taking the missingId path.
            id = R.id.billing_period;
            TextView billingPeriod = (TextView) rootView.findViewById(id);
            if (billingPeriod == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = (TextView) rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.label_select_product;
            TextView labelSelectProduct = (TextView) rootView.findViewById(id);
            if (labelSelectProduct == null) {
                break missingId;
            }

            id = R.id.label_using;
            TextView labelUsing = (TextView) rootView.findViewById(id);
            if (labelUsing == null) {
                break missingId;
            }

            id = R.id.middle_line;
            View middleLine = rootView.findViewById(id);
            if (middleLine == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = (TextView) rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.price;
            TextView price = (TextView) rootView.findViewById(id);
            if (price == null) {
                break missingId;
            }

            // R.id.top_line is the same constant that FolderChooserDialogBinding looks up; an id
            // belongs to its name, not to one layout.
            id = R.id.top_line;
            View topLine = rootView.findViewById(id);
            if (topLine == null) {
                break missingId;
            }

            // Requires rootView to be a ConstraintLayout; otherwise the cast fails after all eight
            // lookups have passed.
            return new StorageProductOptionBinding((ConstraintLayout) rootView, billingPeriod,
                    description, labelSelectProduct, labelUsing, middleLine, name, price, topLine);
        }
        // For example, a missing price view leaves id at R.id.price, and the thrown message ends
        // with ":id/price".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
