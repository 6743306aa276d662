/*
 * Binds a storage menu whose root is a MotionLayout holding six icon and label pairs: cloud,
 * gather, internal storage, mounted storage, sns and socket storage. bind checks the twelve ids in
 * that pair order and builds the binding only when all are present. MenuLayoutBinding calls this
 * bind on its layout_menus view, so any failure here stops the outer bind as well. Each field is
 * final, so the references cannot be swapped after construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class StorageMenuBinding implements ViewBinding {
  /**
   * Typed as MotionLayout so callers can drive its transitions through getRoot without casting.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final ImageView cloudIcon;

  @NonNull
  public final TextView cloudLabel;

  @NonNull
  public final ImageView gatherIcon;

  @NonNull
  public final TextView gatherLabel;

  @NonNull
  public final ImageView internalStorageIcon;

  @NonNull
  public final TextView internalStorageLabel;

  @NonNull
  public final ImageView mountedStorageIcon;

  @NonNull
  public final TextView mountedStorageLabel;

  @NonNull
  public final ImageView snsIcon;

  @NonNull
  public final TextView snsLabel;

  @NonNull
  public final ImageView socketStorageIcon;

  @NonNull
  public final TextView socketStorageLabel;

  private StorageMenuBinding(@NonNull MotionLayout rootView, @NonNull ImageView cloudIcon,
      @NonNull TextView cloudLabel, @NonNull ImageView gatherIcon, @NonNull TextView gatherLabel,
      @NonNull ImageView internalStorageIcon, @NonNull TextView internalStorageLabel,
      @NonNull ImageView mountedStorageIcon, @NonNull TextView mountedStorageLabel,
      @NonNull ImageView snsIcon, @NonNull TextView snsLabel,
      @NonNull ImageView socketStorageIcon, @NonNull TextView socketStorageLabel) {
    this.rootView = rootView;
    this.cloudIcon = cloudIcon;
    this.cloudLabel = cloudLabel;
    this.gatherIcon = gatherIcon;
    this.gatherLabel = gatherLabel;
    this.internalStorageIcon = internalStorageIcon;
    this.internalStorageLabel = internalStorageLabel;
    this.mountedStorageIcon = mountedStorageIcon;
    this.mountedStorageLabel = mountedStorageLabel;
    this.snsIcon = snsIcon;
    this.snsLabel = snsLabel;
    this.socketStorageIcon = socketStorageIcon;
    this.socketStorageLabel = socketStorageLabel;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup writes id first, so the break below carries the id of the first view that was
    // absent. Lookups follow icon then label for each pair: if cloud_label is missing, gather_icon
    // and everything after it is never searched.
    missingId: {
      id = R.id.cloud_icon;
      ImageView cloudIcon = rootView.findViewById(id);
      if (cloudIcon == null) {
        break missingId;
      }

      id = R.id.cloud_label;
      TextView cloudLabel = rootView.findViewById(id);
      if (cloudLabel == null) {
        break missingId;
      }

      id = R.id.gather_icon;
      ImageView gatherIcon = rootView.findViewById(id);
      if (gatherIcon == null) {
        break missingId;
      }

      id = R.id.gather_label;
      TextView gatherLabel = rootView.findViewById(id);
      if (gatherLabel == null) {
        break missingId;
      }

      id = R.id.internal_storage_icon;
      ImageView internalStorageIcon = rootView.findViewById(id);
      if (internalStorageIcon == null) {
        break missingId;
      }

      id = R.id.internal_storage_label;
      TextView internalStorageLabel = rootView.findViewById(id);
      if (internalStorageLabel == null) {
        break missingId;
      }

      id = R.id.mounted_storage_icon;
      ImageView mountedStorageIcon = rootView.findViewById(id);
      if (mountedStorageIcon == null) {
        break missingId;
      }

      id = R.id.mounted_storage_label;
      TextView mountedStorageLabel = rootView.findViewById(id);
      if (mountedStorageLabel == null) {
        break missingId;
      }

      id = R.id.sns_icon;
      ImageView snsIcon = rootView.findViewById(id);
      if (snsIcon == null) {
        break missingId;
      }

      id = R.id.sns_label;
      TextView snsLabel = rootView.findViewById(id);
      if (snsLabel == null) {
        break missingId;
      }

      id = R.id.socket_storage_icon;
      ImageView socketStorageIcon = rootView.findViewById(id);
      if (socketStorageIcon == null) {
        break missingId;
      }

      id = R.id.socket_storage_label;
      TextView socketStorageLabel = rootView.findViewById(id);
      if (socketStorageLabel == null) {
        break missingId;
      }

      // Reached only once all twelve lookups have returned non-null. The cast then requires the
      // root to be a MotionLayout, or it throws ClassCastException.
      return new StorageMenuBinding((MotionLayout) rootView, cloudIcon, cloudLabel, gatherIcon,
          gatherLabel, internalStorageIcon, internalStorageLabel, mountedStorageIcon,
          mountedStorageLabel, snsIcon, snsLabel, socketStorageIcon, socketStorageLabel);
    }
    // id here is the one set just before the failed lookup. getResourceName turns it into a
    // readable package:type/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
