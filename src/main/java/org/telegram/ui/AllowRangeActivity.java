/*
 * Lets the user pick one of three range codes: 0 for the tvAll row, 1 for tvContact, 2 for tvSelf.
 * The current code comes from the "range_type" argument and marks its row with a check icon.
 * Tapping a row returns that code to the target fragment in an Intent extra named "range_type"
 * with RESULT_OK, then closes this fragment.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class AllowRangeActivity extends BaseFragment implements View.OnClickListener {

    private TextView tvAll, tvContact, tvSelf;


    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.icon_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AllowRange", R.string.AllowRange));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_allow_range, null);
        tvAll = fragmentView.findViewById(R.id.tvAll);
        tvContact = fragmentView.findViewById(R.id.tvContact);
        tvSelf = fragmentView.findViewById(R.id.tvSelf);
        tvAll.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvSelf.setOnClickListener(this);

        // setCompoundDrawables draws a drawable at its own bounds, so the check icon gets its
        // intrinsic size here; with unset bounds it would have no size.
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_choice_s);
        Drawable check = new BitmapDrawable(res, bitmap);
        check.setBounds(0, 0, check.getIntrinsicWidth(), check.getIntrinsicHeight());

        // A value other than 0, 1 or 2 matches no case in setRangeType, so no row shows the check.
        int rangeType = arguments.getInt("range_type");

        setRangeType(rangeType, check);
        return fragmentView;
    }

    /**
     * One drawable is placed on the chosen row and the other two rows are cleared, so at most one
     * row shows the check.
     */
    private void setRangeType(int type, Drawable add) {
        switch (type) {
            case 0:
                tvAll.setCompoundDrawables(null, null, add, null);
                tvSelf.setCompoundDrawables(null, null, null, null);
                tvContact.setCompoundDrawables(null, null, null, null);
                break;
            case 1:
                tvAll.setCompoundDrawables(null, null, null, null);
                tvSelf.setCompoundDrawables(null, null, null, null);
                tvContact.setCompoundDrawables(null, null, add, null);
                break;
            case 2:
                tvAll.setCompoundDrawables(null, null, null, null);
                tvContact.setCompoundDrawables(null, null, null, null);
                tvSelf.setCompoundDrawables(null, null, add, null);
                break;
        }
    }

    /**
     * Needs a target fragment set by the caller, since the result is passed straight to
     * getTargetFragment() along with its request code.
     */
    private void setResult(int type) {
        Intent intent = new Intent();
        intent.putExtra("range_type", type);
        getTargetFragment().onActivityResultFragment(getTargetRequestCode(), Activity.RESULT_OK, intent);
        finishFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAll:
                setResult(0);
                break;
            case R.id.tvContact:
                setResult(1);
                break;
            case R.id.tvSelf:
                setResult(2);
                break;
        }
    }
}
