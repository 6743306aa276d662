/*
 * Wires a MediaQualityActivity to its layout. The constructor looks up two labels and two check
 * marks into the activity's fields, sends taps on the original and optimized cells to
 * clickQuality, and reads two colors from the view's context. unbind undoes this by clearing the
 * fields and the click listeners. It may run only once per binding; a second call throws
 * IllegalStateException.
 */
package com.milevo.toast.file.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class MediaQualityActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private MediaQualityActivity target;
    /**
     * The cells are held here only so unbind can detach their click listeners, since the activity
     * keeps no field for them.
     */
    private View originalCell;
    private View optimizedCell;

    @UiThread
    public MediaQualityActivity_ViewBinding(final MediaQualityActivity target, View view) {
        super(target, view);
        this.target = target;
        // Each lookup is required: Utils fails if the id is absent from the layout, and the quoted
        // string names the field in that failure.
        target.mOriginalTextView = Utils.findRequiredViewAsType(view, R.id.media_quality_original_text, "field 'mOriginalTextView'", TextView.class);
        target.mOptimizedTextView = Utils.findRequiredViewAsType(view, R.id.media_quality_optimized_text, "field 'mOptimizedTextView'", TextView.class);
        target.mOriginalCheck = Utils.findRequiredView(view, R.id.media_quality_original_check, "field 'mOriginalCheck'");
        target.mOptimizedCheck = Utils.findRequiredView(view, R.id.media_quality_optimized_check, "field 'mOptimizedCheck'");
        View originalView = Utils.findRequiredView(view, R.id.media_quality_original, "method 'clickQuality'");
        this.originalCell = originalView;
        // DebouncingOnClickListener drops a tap that follows right after an accepted one, so a
        // double tap calls clickQuality once. Both cells share that method and pass the tapped
        // view.
        originalView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickQuality(view);
            }
        });
        View optimizedView = Utils.findRequiredView(view, R.id.media_quality_optimized, "method 'clickQuality'");
        this.optimizedCell = optimizedView;
        optimizedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickQuality(view);
            }
        });
        Context context = view.getContext();
        // The colors are resolved once from the view's context, and after that they are plain ints
        // on the activity.
        target.colorA = ContextCompat.getColor(context, R.color.A);
        target.defaultTextColor = ContextCompat.getColor(context, R.color.c12);
    }

    @Override
    public void unbind() {
        // Nulling target first means a second unbind finds null and reaches the throw below.
        MediaQualityActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mOriginalTextView = null;
            target.mOptimizedTextView = null;
            target.mOriginalCheck = null;
            target.mOptimizedCheck = null;
            this.originalCell.setOnClickListener(null);
            this.originalCell = null;
            this.optimizedCell.setOnClickListener(null);
            this.optimizedCell = null;
            // The base binding clears its own state after this class has cleared its fields.
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
