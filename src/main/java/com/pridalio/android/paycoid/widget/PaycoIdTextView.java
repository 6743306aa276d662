/*
 * A row that shows an ID text and a delete button and reports taps on either one to a single
 * IdClickListener, tagged ID or DELETE. After construction, callers can hide the delete button or
 * make either part unclickable.
 */
package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycoid.R;

public class PaycoIdTextView extends RelativeLayout {
    private static final String TAG = PaycoIdTextView.class.getSimpleName();

    private TextView idTextView;
    private RelativeLayout deleteButton;

    private IdClickListener listener;

    /**
     * Tells the single listener which of the two parts was tapped.
     */
    public enum IdEventType {
        ID, DELETE
    }

    public interface IdClickListener {
        void onClicked(IdEventType eventType);
    }

    public PaycoIdTextView(Context context) {
        super(context);
        initView(null);
    }

    public PaycoIdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout editor preview nothing is inflated and the fields stay null; the
        // one-argument constructor always inflates.
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    public PaycoIdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(),
                R.layout.com_pridalio_android_paycoid_id_view, this);

        idTextView =
                (TextView) view.findViewById(R.id.com_pridalio_android_paycoid_id_txt);
        deleteButton =
                (RelativeLayout) view.findViewById(R.id.com_pridalio_android_paycoid_id_delete_btn);


        // The listener is read at click time, so it may be set after construction; with none set,
        // taps are ignored.
        idTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(IdEventType.ID);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(IdEventType.DELETE);
                }
            }
        });
    }

    public void setIdClickListener(IdClickListener listener) {
        this.listener = listener;
    }

    public void setIdText(String id) {
        idTextView.setText(id);
    }

    /**
     * GONE rather than INVISIBLE: the button stops taking layout space as well as being drawn.
     */
    public void invisibleDeleteButton() {
        deleteButton.setVisibility(GONE);
    }

    /**
     * setOnClickListener turned clicking on during init, and this turns it off for good.
     * setIdClickListener only swaps the stored listener, so it does not turn clicking back on.
     */
    public void blockDeleteEvent() {
        deleteButton.setClickable(false);
    }

    /**
     * The same applies to the ID text.
     */
    public void blockIdEvent() {
        idTextView.setClickable(false);
    }
}
