package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.R;

/**
 * Bottom navigation tab with an icon, a label, a dot and a count bubble, set up from XML
 * attributes.
 */
public class BottomTabView extends FrameLayout {

    private TextView mTvTab;
    private ImageView mIvTab;
    private TextView mTvPoint;
    private TextView mTvBubble;
    private Context mContext;
    private int mNormalDrawable;
    private int mCheckedDrawable;
    private String mContent;
    private boolean mChecked;

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.BottomTab);
        try {
            // index 1: normal drawable, 0: checked drawable, 3: text, 2: checked state
            if (ta.hasValue(1)) {
                mNormalDrawable = ta.getResourceId(1, 0);
            }
            if (ta.hasValue(0)) {
                mCheckedDrawable = ta.getResourceId(0, 0);
            }
            mContent = ta.getString(3);
            mChecked = ta.getBoolean(2, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The TypedArray must be recycled even when reading fails.
            ta.recycle();
        }

        initUI();
    }

    private void initUI() {
        LayoutInflater.from(mContext).inflate(com.legocity.longchat.R.layout.home_tab_item, this);
        mTvTab = findViewById(com.legocity.longchat.R.id.homeTabTextView);
        mIvTab = findViewById(com.legocity.longchat.R.id.homeTabImage);
        mTvPoint = findViewById(com.legocity.longchat.R.id.homeTabPoint);
        mTvBubble = findViewById(com.legocity.longchat.R.id.homeTabBubble);
        mTvTab.setText(mContent);
        check(mChecked);
    }
    
    public void setText(String text) {
        mTvTab.setText(text);
    }

    public void check(boolean checked) {
        // A missing drawable attribute leaves the id at 0, which fails to resolve here.
        mIvTab.setImageDrawable(getResources().getDrawable(checked ? mCheckedDrawable : mNormalDrawable));
        mTvTab.setTextColor(Color.parseColor(checked ? "#2E78F5" : "#999999"));
    }

    /**
     * Zero or negative hides the bubble; above 99 it shows "99+" so the text stays short.
     */
    public void setBubbleCount(int count) {
        if (count > 0) {
            setVisibility(mTvBubble, View.VISIBLE);
            if (count > 99) {
                mTvBubble.setText("99+");
            } else {
                mTvBubble.setText(String.valueOf(count));
            }
        } else {
            setVisibility(mTvBubble, View.GONE);
        }
    }

    public void setShowPoint(boolean show) {
        if (show) {
            setVisibility(mTvPoint, View.VISIBLE);
        } else {
            setVisibility(mTvPoint, View.GONE);
        }
    }

    /**
     * Null views are ignored, and a visibility equal to the current one is not set again.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

}
