/*
 * Binds a layout that holds five views named icon1 to icon5 and five message text views, message1
 * to message5, under a ConstraintLayout root. bind searches an inflated root for all ten ids,
 * icons first and then messages. It throws on the first id it cannot find, so a partly built
 * instance never exists. The icons are typed as plain View, so callers get no ImageView methods
 * without casting.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class FiveIconMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View icon1;

  @NonNull
  public final View icon2;

  @NonNull
  public final View icon3;

  @NonNull
  public final View icon4;

  @NonNull
  public final View icon5;

  @NonNull
  public final TextView message1;

  @NonNull
  public final TextView message2;

  @NonNull
  public final TextView message3;

  @NonNull
  public final TextView message4;

  @NonNull
  public final TextView message5;

  private FiveIconMessageBinding(@NonNull ConstraintLayout rootView, @NonNull View icon1,
      @NonNull View icon2, @NonNull View icon3, @NonNull View icon4, @NonNull View icon5,
      @NonNull TextView message1, @NonNull TextView message2, @NonNull TextView message3,
      @NonNull TextView message4, @NonNull TextView message5) {
    this.rootView = rootView;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.message1 = message1;
    this.message2 = message2;
    this.message3 = message3;
    this.message4 = message4;
    this.message5 = message5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiveIconMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id variable always holds the id of the lookup in progress. Breaking out of this block
    // therefore carries the failing id to the throw below. For example, if icon_3 is missing,
    // icon_4 through message_5 are never searched, and the message names icon_3.
    missingId: {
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

      id = R.id.icon_4;
      View icon4 = rootView.findViewById(id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon_5;
      View icon5 = rootView.findViewById(id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.message_1;
      TextView message1 = rootView.findViewById(id);
      if (message1 == null) {
        break missingId;
      }

      id = R.id.message_2;
      TextView message2 = rootView.findViewById(id);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.message_3;
      TextView message3 = rootView.findViewById(id);
      if (message3 == null) {
        break missingId;
      }

      id = R.id.message_4;
      TextView message4 = rootView.findViewById(id);
      if (message4 == null) {
        break missingId;
      }

      id = R.id.message_5;
      TextView message5 = rootView.findViewById(id);
      if (message5 == null) {
        break missingId;
      }

      // The root cast happens only here, after all ten views are found. A root of any other type
      // fails with ClassCastException rather than with the missing-view message.
      return new FiveIconMessageBinding((ConstraintLayout) rootView, icon1, icon2, icon3, icon4,
          icon5, message1, message2, message3, message4, message5);
    }
    // Only a break reaches this point, so id names the first view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
