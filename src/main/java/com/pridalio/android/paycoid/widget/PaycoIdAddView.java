/*
 * A tappable row that inflates its layout into itself and forwards taps on the wrapper layout to
 * an AddClickListener. Its label text is set only when setLangType is called, which looks up the
 * localized string for that language.
 */
package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;

public class PaycoIdAddView extends RelativeLayout {
    private static final String TAG = PaycoIdAddView.class.getSimpleName();

    private TextView addIdTextView;

    private AddClickListener listener;

    public PaycoIdAddView(Context context) {
        super(context);
        initView(null);
    }

    public PaycoIdAddView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout editor preview nothing is inflated and addIdTextView stays null; the
        // one-argument constructor always inflates.
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    public PaycoIdAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(),
                R.layout.com_pridalio_android_paycoid_add_id_view, this);

        LinearLayout wrapLayout =
                (LinearLayout) view.findViewById(R.id.com_pridalio_android_paycoid_add_id_wrap);
        addIdTextView =
                (TextView) view.findViewById(R.id.com_pridalio_android_paycoid_add_id_txt);

        // The listener is read at click time, so setAddClickListener may be called before or after
        // inflation; with a null listener, taps are ignored.
        wrapLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });

    }

    public void setAddClickListener(AddClickListener listener) {
        this.listener = listener;
    }

    /**
     * Requires initView to have run, because it writes into addIdTextView.
     */
    public void setLangType(LangType langType) {
        addIdTextView.setText(AuthLocaleUtils.getStringLocaleLang(
                getContext(), langType, R.string.com_pridalio_android_paycoid_simple_login_other_id)
        );
    }

    public interface AddClickListener {
        void onClicked();
    }
}
