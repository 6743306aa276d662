/*
 * Holds typed references to the views of the common dialog layout. inflate creates the layout and
 * hands its root to bind, which looks up each required child by ID in field order and builds the
 * binding only if all seven are found; otherwise it throws with the missing ID's resource name.
 * getRoot returns the ConstraintLayout the layout inflates to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;

public final class CommonDialogFragmentBinding implements ViewBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout; bind throws ClassCastException if the
     * root is another type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final View line;

    @NonNull
    public final TextView messageTextView;

    @NonNull
    public final Button okButton;

    @NonNull
    public final TextView subMessageTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ImageButton topCloseButton;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private CommonDialogFragmentBinding(
        @NonNull final ConstraintLayout rootView,
        @NonNull final ImageView icon,
        @NonNull final View line,
        @NonNull final TextView messageTextView,
        @NonNull final Button okButton,
        @NonNull final TextView subMessageTextView,
        @NonNull final TextView titleTextView,
        @NonNull final ImageButton topCloseButton
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.line = line;
        this.messageTextView = messageTextView;
        this.okButton = okButton;
        this.subMessageTextView = subMessageTextView;
        this.titleTextView = titleTextView;
        this.topCloseButton = topCloseButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonDialogFragmentBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated with attachToParent false so LayoutInflater returns the layout root rather than
        // parent; attaching is done separately so bind receives that root.
        View root = inflater.inflate(com.milevo.toast.file.R.layout.new_common_dialog_fragment, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, since addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonDialogFragmentBinding bind(@NonNull View view) {
        // id keeps the last looked-up ID, so after a break it names the view that was not found.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the constructor call and
        // falling through to the exception.
        missingId : {
            id = R.id.icon;
            ImageView icon = (ImageView) view.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.line;
            View line = view.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.message_textview;
            TextView messageTextView = (TextView) view.findViewById(id);
            if (messageTextView == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.ok_button;
            Button okButton = (Button) view.findViewById(id);
            if (okButton == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.sub_message_textview;
            TextView subMessageTextView = (TextView) view.findViewById(id);
            if (subMessageTextView == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.title_textview;
            TextView titleTextView = (TextView) view.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            id = com.milevo.toast.file.R.id.top_close_button;
            ImageButton topCloseButton = (ImageButton) view.findViewById(id);
            if (topCloseButton == null) {
                break missingId;
            }

            return new CommonDialogFragmentBinding((ConstraintLayout) view, icon, line, messageTextView, okButton,
                subMessageTextView, titleTextView, topCloseButton);
        }
        // getResourceName returns a package:type/entry string, so the message names the layout
        // child that was absent.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
