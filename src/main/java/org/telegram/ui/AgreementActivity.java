/*
 * Shows a text page whose action-bar title and body come from the "title" and "content" string
 * arguments, with a back button that closes the fragment. The arguments Bundle must be non-null,
 * since createView reads both keys from it directly.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class AgreementActivity extends BaseFragment{

    private String mTitleText;

    private String mContent;

    public AgreementActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        mTitleText = arguments.getString("title");
        mContent = arguments.getString("content");
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // An empty or missing title leaves the action bar title unset rather than showing a blank
        // one.
        if (!TextUtils.isEmpty(mTitleText)){
            actionBar.setTitle(mTitleText);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.activity_agreement, null);
        frameLayout.addView(inflate, LayoutHelper.createFrame(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        // With null content the text view keeps whatever text the layout gives it.
        if (mContent != null) {
            tv_content.setText(mContent);
        }
        return fragmentView;
    }
}
