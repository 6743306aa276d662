/*
 * A wrapper around an inflated Button that forwards clicks to a ButtonClickListener and takes its
 * label from an XML attribute or from setText. Construction inflates the layout, wires the click
 * handler and then applies the attribute set. An XML text therefore lands after inflation, and any
 * later setText call overrides it.
 */
package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.log.Logger;

public class PaycoIdButtonView extends RelativeLayout {
    private static final String TAG = PaycoIdButtonView.class.getSimpleName();

    private Button button;

    private ButtonClickListener listener;

    public PaycoIdButtonView(Context context) {
        super(context);
        initView(null);
    }

    public PaycoIdButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview nothing is inflated and button stays null; the one-argument
        // constructor always inflates.
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    public PaycoIdButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(),
                R.layout.com_pridalio_android_paycoid_button_view, this);

        button = (Button) view.findViewById(R.id.com_pridalio_android_paycoid_btn);


        // The listener is read at click time, so it may be set after construction; with none set,
        // clicks are ignored.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        applyAttributeSet(attrs);
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.button.setText(text);
    }
    /**
     * Only attributes present in the XML are visited, because getIndexCount counts the attributes
     * that are set and getIndex maps each one to its styleable index; without a text attribute the
     * layout's own label stays.
     */
    private void applyAttributeSet(AttributeSet attrs) {

        if (attrs == null) {
            return;
        }

        try {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.com_pridalio_android_paycoid_button_view_style);

            int styleCount = typedArray.getIndexCount();

            for (int i = 0; i < styleCount; i++) {
                int styleIndex = typedArray.getIndex(i);

                if (styleIndex == R.styleable.com_pridalio_android_paycoid_button_view_style_text) {
                    String text = typedArray.getString(styleIndex);

                    button.setText(text);
                }
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            typedArray.recycle();

        } catch (Exception e) {
            // Any failure while reading attributes is logged and swallowed, so the view is still
            // built with its inflated defaults.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public interface ButtonClickListener {
        void onClicked();
    }
}
