/*
 * A title bar with an optional left icon, a center title and icon, and a right icon, each
 * reporting taps to one TitleClickListener tagged LEFT, CENTER or RIGHT. Construction inflates the
 * layout, applies the configured UI color if there is one, and wires the three tap areas. It then
 * applies the XML attributes, which show and fill the parts they name. After that, the public
 * setters change icons, title, visibility, color and clickability at runtime.
 */
package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.StringUtils;

public class TitleMenuView extends RelativeLayout {
    private static final String TAG = TitleMenuView.class.getSimpleName();

    private ImageView leftIcon;

    private ImageView rightIcon;

    private TextView centerTitleView;
    private ImageView centerIcon;

    private RelativeLayout leftIconLayout;
    private RelativeLayout rightIconLayout;
    private RelativeLayout titleBarLayout;
    
    private TitleClickListener listener;

    public TitleMenuView(Context context) {
        super(context);
        initView(null);
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview nothing is inflated and every view field stays null; the
        // one-argument constructor always inflates.
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    public TitleMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    /**
     * Identifies the tapped area; CENTER covers the whole center layout, title and icon alike.
     */
    public enum TitleEventType {
        LEFT, RIGHT, CENTER
    }

    public interface TitleClickListener {
        void onTitleClicked(TitleEventType eventType);
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(),
                R.layout.com_pridalio_android_paycoid_title_menu_view, this);

        leftIcon = (ImageView) view
                .findViewById(R.id.com_pridalio_android_paycoid_main_left_icon);
        leftIconLayout = (RelativeLayout) view
                .findViewById(R.id.com_pridalio_android_paycoid_titlebar_left_button_layout);

        rightIcon = (ImageView) view
                .findViewById(R.id.com_pridalio_android_paycoid_main_right_icon);
        rightIconLayout = (RelativeLayout) view
                .findViewById(R.id.com_pridalio_android_paycoid_main_right_icon_layout);

        centerTitleView = (TextView) 
                view.findViewById(R.id.com_pridalio_android_paycoid_main_center_title);
        
        centerIcon = (ImageView) 
                view.findViewById(R.id.com_pridalio_android_paycoid_main_center_icon);

        LinearLayout centerLayout = (LinearLayout)
                view.findViewById(R.id.com_pridalio_android_paycoid_main_center_layout);

        titleBarLayout = (RelativeLayout)
                view.findViewById(R.id.com_pridalio_android_paycoid_titlebar_layout);

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else. Nothing here catches it, so a non-blank but
        // malformed configured color fails construction.
        if (StringUtils.isNotBlank(PaycoIdConfig.getUiColor())) {
            titleBarLayout.setBackgroundColor(Color.parseColor(PaycoIdConfig.getUiColor()));
        }

        // The listener is read at click time, so it may be set after construction; with none set,
        // taps are ignored.
        leftIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.LEFT);
                }
            }
        });

        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.CENTER);
                }
            }
        });

        rightIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.RIGHT);
                }
            }
        });
        applyAttributeSet(attrs);
    }

    public void setTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only attributes written in the XML are visited: getIndexCount counts the attributes that are
     * set and getIndex returns each one's styleable index. A missing attribute leaves that part as
     * the layout defines it.
     */
    private void applyAttributeSet(AttributeSet attrs) {

        if (attrs == null) {
            return;
        }

        try {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.com_pridalio_android_paycoid_title_menu_view_style);

            int styleCount = typedArray.getIndexCount();

            for (int i = 0; i < styleCount; i++) {
                int styleIndex = typedArray.getIndex(i);

                if (styleIndex == R.styleable.com_pridalio_android_paycoid_title_menu_view_style_left_menu_icon) {
                    // getResourceId falls back to 0 when the value is not a resource; the icon is
                    // still made visible, and setBackgroundResource(0) leaves it with no
                    // background.
                    int resourceId = typedArray.getResourceId(styleIndex, 0);
                    leftIconLayout.setVisibility(VISIBLE);
                    leftIcon.setVisibility(VISIBLE);
                    leftIcon.setBackgroundResource(resourceId);
                } else if (styleIndex == R.styleable.com_pridalio_android_paycoid_title_menu_view_style_right_menu_icon) {
                    int resourceId = typedArray.getResourceId(styleIndex, 0);
                    rightIconLayout.setVisibility(VISIBLE);
                    rightIcon.setVisibility(VISIBLE);
                    rightIcon.setBackgroundResource(resourceId);
                } else if (styleIndex == R.styleable.com_pridalio_android_paycoid_title_menu_view_style_center_title) {
                    String centerTitle = typedArray.getString(styleIndex);
                    centerTitleView.setVisibility(VISIBLE);
                    centerTitleView.setText(centerTitle);
                } else if (styleIndex == R.styleable.com_pridalio_android_paycoid_title_menu_view_style_center_icon) {
                    int resourceId = typedArray.getResourceId(styleIndex, 0);
                    centerIcon.setVisibility(VISIBLE);
                    centerIcon.setBackgroundResource(resourceId);
                }
            }
            typedArray.recycle();

        } catch (Exception e) {
            // Errors while reading attributes are logged and swallowed, so the bar keeps whatever
            // had been applied up to that point.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public void setCenterIcon(int resourceId) {

        if (centerIcon != null) {
            centerIcon.setBackgroundResource(resourceId);
            centerIcon.setVisibility(VISIBLE);
        }
    }
    
    /**
     * A null title is ignored and leaves the current text and visibility unchanged.
     */
    public void setCenterTitle(String title) {
        if (centerTitleView != null && title != null) {
            centerTitleView.setText(title);
            centerTitleView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Unlike the null-checked setters, this has no guard, so it requires initView to have run.
     */
    public void invisibleCenterTitle() {
        centerTitleView.setVisibility(GONE);
    }
    
    public void setLeftIcon(int resourceId) {
        if (leftIcon != null) {
            leftIcon.setBackgroundResource(resourceId);
            leftIcon.setVisibility(VISIBLE);
            leftIconLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the left and center setters, this sets the ImageView's image rather than its
     * background.
     */
    public void setRightIcon(int resourceId) {

        if (rightIcon != null) {
            rightIcon.setImageResource(resourceId);
            rightIconLayout.setVisibility(VISIBLE);
            rightIcon.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Hides the whole tap area, icon included. visibleRightIconButton shows the layout again but
     * does not touch the icon's own visibility, so the icon appears only if it was already made
     * visible.
     */
    public void invisibleRightIconButton() {
        rightIconLayout.setVisibility(GONE);
    }

    public void visibleRightIconButton() {
        rightIconLayout.setVisibility(VISIBLE);
    }

    /**
     * A String overload, separate from View's int version, that colors only the inner title bar;
     * it follows the same parseColor rules as the configured color.
     */
    public void setBackgroundColor(String color) {
        titleBarLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Stays off, because the click handler was set during init and setTitleClickListener only
     * swaps the stored listener.
     */
    public void blockEventRightButton() {
        rightIconLayout.setClickable(false);
    }
}
