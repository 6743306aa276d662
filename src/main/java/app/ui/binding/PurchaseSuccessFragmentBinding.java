/*
 * Gives typed access to the eighteen required views of the fragment_purchase_success layout under
 * a ConstraintLayout root. Either inflate overload builds the tree and hands its root to bind.
 * bind looks up each id in a fixed order, builds the instance only if all are found, and otherwise
 * throws a NullPointerException naming the first missing id. Two of the ids come from the
 * androidx.preference R class rather than the app's own R class; all the others come from the app.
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
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

// viewbinding for fragment_purchase_success.xml
public final class PurchaseSuccessFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout changeMessagesLayout;

    /**
     * A ConstraintLayout Group is a helper that references other views by id; setting its
     * visibility changes the visibility of those views. bind finds it like any other child.
     */
    @NonNull
    public final Group changeProductGroup;

    @NonNull
    public final View divider;

    @NonNull
    public final Button goMainButton;

    /**
     * Typed as a plain View, so callers need a cast to use any subtype-specific API.
     */
    @NonNull
    public final View icon1;

    @NonNull
    public final View icon2;

    @NonNull
    public final View icon3;

    @NonNull
    public final ImageView iconArrow;

    /**
     * Found through androidx.preference.R.id.image rather than the app's R.id, so the layout view
     * must carry that exact id value.
     */
    @NonNull
    public final ImageView image;

    /**
     * Found through androidx.preference.R.id.message, like image above.
     */
    @NonNull
    public final TextView message;

    @NonNull
    public final TextView message1;

    @NonNull
    public final TextView message2;

    @NonNull
    public final TextView message3;

    @NonNull
    public final TextView newProductName;

    @NonNull
    public final TextView previousProductName;

    @NonNull
    public final ConstraintLayout titleLayout;

    @NonNull
    public final TextView titleSuccess;

    @NonNull
    public final Button viewProductInfoButton;

    private PurchaseSuccessFragmentBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout changeMessagesLayout, @NonNull Group changeProductGroup,
            @NonNull View divider, @NonNull Button goMainButton, @NonNull View icon1,
            @NonNull View icon2, @NonNull View icon3, @NonNull ImageView iconArrow,
            @NonNull ImageView image, @NonNull TextView message, @NonNull TextView message1,
            @NonNull TextView message2, @NonNull TextView message3, @NonNull TextView newProductName,
            @NonNull TextView previousProductName, @NonNull ConstraintLayout titleLayout,
            @NonNull TextView titleSuccess, @NonNull Button viewProductInfoButton) {
        this.root = root;
        this.changeMessagesLayout = changeMessagesLayout;
        this.changeProductGroup = changeProductGroup;
        this.divider = divider;
        this.goMainButton = goMainButton;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.iconArrow = iconArrow;
        this.image = image;
        this.message = message;
        this.message1 = message1;
        this.message2 = message2;
        this.message3 = message3;
        this.newProductName = newProductName;
        this.previousProductName = previousProductName;
        this.titleLayout = titleLayout;
        this.titleSuccess = titleSuccess;
        this.viewProductInfoButton = viewProductInfoButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Passes a null parent with no attachment, so no parent generates LayoutParams for the root
     * and the view comes back detached.
     */
    @NonNull
    public static PurchaseSuccessFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PurchaseSuccessFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached returns the layout root rather than parent; the code attaches it
        // separately on the next line.
        View root = inflater.inflate(R.layout.fragment_purchase_success, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PurchaseSuccessFragmentBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it names the view that was not found.
        int id;
        // Any failed lookup breaks out of this labeled block; falling through to the return means
        // all eighteen views were found.
        missingId: {
            id = R.id.change_messages_layout;
            // If the view with this id exists but is not a ConstraintLayout, the cast throws
            // ClassCastException, which the missingId path does not handle.
            ConstraintLayout changeMessagesLayout = (ConstraintLayout) rootView.findViewById(id);
            if (changeMessagesLayout == null) {
                break missingId;
            }

            id = R.id.change_product_group;
            Group changeProductGroup = (Group) rootView.findViewById(id);
            if (changeProductGroup == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.go_main_button;
            Button goMainButton = (Button) rootView.findViewById(id);
            if (goMainButton == null) {
                break missingId;
            }

            id = R.id.icon_1;
            View icon1 = rootView.findViewById(id);
            if (icon1 == null) {
                break missingId;
            }

            id = R.id.icon_2;
            View icon2 = rootView.findViewById(id);
            if (icon2 == null) {
                break missingId;
            }

            id = R.id.icon_3;
            View icon3 = rootView.findViewById(id);
            if (icon3 == null) {
                break missingId;
            }

            id = R.id.icon_arrow;
            ImageView iconArrow = (ImageView) rootView.findViewById(id);
            if (iconArrow == null) {
                break missingId;
            }

            // Uses the preference library's id constant, not the app's; a layout that declares its
            // own image id would not match this lookup.
            id = androidx.preference.R.id.image;
            ImageView image = (ImageView) rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = androidx.preference.R.id.message;
            TextView message = (TextView) rootView.findViewById(id);
            if (message == null) {
                break missingId;
            }

            id = R.id.message_1;
            TextView message1 = (TextView) rootView.findViewById(id);
            if (message1 == null) {
                break missingId;
            }

            id = R.id.message_2;
            TextView message2 = (TextView) rootView.findViewById(id);
            if (message2 == null) {
                break missingId;
            }

            id = R.id.message_3;
            TextView message3 = (TextView) rootView.findViewById(id);
            if (message3 == null) {
                break missingId;
            }

            id = R.id.new_product_name;
            TextView newProductName = (TextView) rootView.findViewById(id);
            if (newProductName == null) {
                break missingId;
            }

            id = R.id.previous_product_name;
            TextView previousProductName = (TextView) rootView.findViewById(id);
            if (previousProductName == null) {
                break missingId;
            }

            id = R.id.title_layout;
            ConstraintLayout titleLayout = (ConstraintLayout) rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.title_success;
            TextView titleSuccess = (TextView) rootView.findViewById(id);
            if (titleSuccess == null) {
                break missingId;
            }

            id = R.id.view_product_info_button;
            Button viewProductInfoButton = (Button) rootView.findViewById(id);
            if (viewProductInfoButton == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout for this cast to succeed.
            return new PurchaseSuccessFragmentBinding((ConstraintLayout) rootView,
                    changeMessagesLayout, changeProductGroup, divider, goMainButton, icon1, icon2,
                    icon3, iconArrow, image, message, message1, message2, message3, newProductName,
                    previousProductName, titleLayout, titleSuccess, viewProductInfoButton);
        }
        // For example, if message_2 is absent while the earlier lookups succeed, id stays at
        // R.id.message_2, and the message ends with ":id/message_2".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
