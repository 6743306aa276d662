package com.milevo.toast.file.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milevo.toast.file.R;

/**
 * Error/empty layout that fills the inherited fields from dialog_error_empty_layout.
 */
public class DialogErrorEmptyLayout extends ErrorEmptyLayout {

    public DialogErrorEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // Starts hidden until shown.
        setVisibility(View.GONE);
        LinearLayout.inflate(getContext(), R.layout.dialog_error_empty_layout, this);
        rootView = findViewById(R.id.root_view);

        messageView = (TextView) findViewById(R.id.textview);
        imageView = findViewById(R.id.folder_view);
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the views are built;
                // with none set a tap does nothing.
                if (listener != null) {
                    listener.onClickRetry();
                }
            }
        });
    }

    public DialogErrorEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
