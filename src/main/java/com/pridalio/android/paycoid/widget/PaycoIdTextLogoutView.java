/*
 * A row that shows an ID next to a delete button. The inflated layout supplies both views, and
 * setIdText fills in the text. Only a tap on the delete button is forwarded to the
 * CheckClickListener.
 */
package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycoid.R;

public class PaycoIdTextLogoutView extends RelativeLayout {
    private static final String TAG = PaycoIdTextLogoutView.class.getSimpleName();

    private TextView idTextView;
    private RelativeLayout deleteButton;

    private CheckClickListener listener;

    public PaycoIdTextLogoutView(Context context) {
        super(context);
        initView(null);
    }

    public PaycoIdTextLogoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout editor preview nothing is inflated and the fields stay null; the
        // one-argument constructor always inflates.
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    public PaycoIdTextLogoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(),
                R.layout.com_pridalio_android_paycoid_logout_id_view, this);

        idTextView =
                (TextView) view.findViewById(R.id.com_pridalio_android_paycoid_logout_id_txt);
        deleteButton =
                (RelativeLayout) view.findViewById(R.id.com_pridalio_android_paycoid_logout_id_delete_btn);
        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.com_pridalio_android_paycoid_logout_id_wrap);

        // Only the delete button gets a handler, so taps on the ID text or elsewhere in the row do
        // nothing here. The listener is looked up at click time, so it may be set later, and a
        // null listener ignores taps.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    public void setCheckClickListener(CheckClickListener listener) {
        this.listener = listener;
    }

    public void setIdText(String id) {
        idTextView.setText(id);
    }

    public interface CheckClickListener {
        void onClicked();
    }
}
