/*
 * Lets the user enter a receipt amount and an optional note, then hands both back through
 * NotificationCenter. A TextWatcher on etAmount cleans up the input as it is typed and enables the
 * confirm button only for a positive value, removing characters that push it past 200000. Input
 * filters also cap decimals and length. On confirm, the amount is checked again, converted to
 * hundredths and posted with the note as setReceiptAmount, and the screen then closes. The note
 * dialog writes into tvRemarkContent, which the posted notification reads.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.legocity.longchat.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.util.DecimalDigitsInputFilter;

public class EditAmountActivity extends BaseFragment {

    /**
     * Assigned in initView after the confirm listener is created. The listener only reads it when
     * clicked, so it is set by then.
     */
    private EditText etAmount;
    private TextView tvRemarkContent,tvRemarkLabel;

    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ReceiptAmount",R.string.ReceiptAmount));
        actionBar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        actionBar.getTitleTextView().setGravity(Gravity.LEFT);

        FrameLayout backGround = new FrameLayout(context);
        fragmentView = backGround;

        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_edit_amount, null);
        backGround.addView(inflate, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's item id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        initView(inflate);

        return fragmentView;
    }

    private void initView(View inflate) {
        tvRemarkContent = inflate.findViewById(R.id.tvRemarkContent);
        tvRemarkLabel = inflate.findViewById(R.id.tvRemarkLabel);

        tvRemarkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current note so the dialog opens prefilled with it.
                showAddRemarkDialog(tvRemarkContent.getText().toString());
            }
        });

        final TextView tvConfirm = inflate.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double amount = Double.parseDouble(etAmount.getText().toString());

                // Checks the 200000 limit again at confirm time. Over the limit, a dialog with
                // only a confirm button is shown and nothing is posted.
                if (amount > 200000) {
                    final MessageDialog dialog = new MessageDialog(getParentActivity());
                    dialog.setMessageContent(LocaleController.getString("PwdErrorTwo",R.string.PwdErrorTwo));
                    dialog.setConfirmText(LocaleController.getString("OK",R.string.OK));
                    dialog.hiddenCancleBotton();
                    dialog.setBottonClickListener(confirmed -> dialog.dismiss());
                    dialog.show();
                } else {
                    setReceptAmount();
                }

            }
        });

        etAmount = inflate.findViewById(R.id.etAmount);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The selection is captured before any edit, so the trimming below deletes where
                // the user was typing.
                int startIndex = etAmount.getSelectionStart();
                int endIndex = etAmount.getSelectionEnd();

                if (TextUtils.isEmpty(editable)) {
                    tvConfirm.setEnabled(false);
                    return;
                }

                // A lone "." becomes "0.". setText runs this watcher again: "0." passes the
                // leading-zero check because its second character is '.', and it parses to 0, so
                // confirm is disabled.
                if (editable.toString().equals(".")) {
                    etAmount.setText("0.");
                    etAmount.setSelection(etAmount.getText().length());
                } else {

                    // Drops a leading zero that is not followed by '.', e.g. "05" becomes "5". The
                    // delete triggers this watcher again on the new text, so this pass returns
                    // without parsing the old value.
                    if (editable.charAt(0) == '0' && editable.length() >= 2 && editable.charAt(1) != '.') {
                        editable.delete(0, 1);
                        etAmount.setSelection(etAmount.getText().length());
                        return;
                    }

                    double amount = Double.parseDouble(editable.toString());
                    if (amount > 0) {
                        // To keep the value at or below 200000, the character just before the
                        // cursor is removed; with a selection, the selected range is removed instead.
                        if (amount > 200000) {
                            // Example: with "200000" and the cursor at the end, typing "1" gives
                            // "2000001", whose last character is deleted, restoring "200000". The
                            // delete runs the watcher again on the shorter text.
                            if (startIndex == endIndex) {
                                //没选取
                                if (startIndex == editable.length()) {
                                    //光标在最后一个
                                    editable.delete(editable.length() - 1, editable.length());
                                } else if (startIndex == 0) {
                                    //光标在第一个
                                    editable.delete(0, 1);
                                } else {
                                    editable.delete(startIndex - 1, startIndex);
                                }
                            } else {
                                //选取了多个
                                editable.delete(startIndex, endIndex);
                            }

                        }
                        // Runs after any trimming, so confirm stays enabled for the shortened
                        // positive value.
                        tvConfirm.setEnabled(true);
                    } else {
                        tvConfirm.setEnabled(false);
                    }
                }
            }
        });

        // Adds a DecimalDigitsInputFilter built with 2 and a standard 9-character length cap.
        etAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2),new InputFilter.LengthFilter(9)});
    }




    /**
     * Converts the entered text to hundredths, rejects a non-positive result, posts the amount
     * with the note and closes the screen.
     */
    private void setReceptAmount(){
        String trim = etAmount.getText().toString().trim();
        int price = 0;
        try {
            // Converts the amount to hundredths, e.g. "12.34" gives 1234. The product is rounded
            // to the nearest hundredth. A parse failure leaves price at
            // 0.
            price = (int) Math.round(Double.parseDouble(trim) * 100);
        } catch (Throwable e) {
            FileLog.e(Log.getStackTraceString(e));
        }

        // Rejects a parse failure, zero and any value that rounds to 0, e.g. "0.004" gives 0.4,
        // which rounds to 0.
        if (price <= 0) {
            Toast.makeText(getParentActivity(), LocaleController.getString("InvalidAmount",R.string.InvalidAmount), Toast.LENGTH_LONG).show();
            return;
        }

        // Observers receive the amount in hundredths and the note text, which is empty when no
        // note was added.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.setReceiptAmount,price,tvRemarkContent.getText().toString());

        finishFragment();
    }

    private void showAddRemarkDialog(String remark){
        // Touches outside the dialog do not close it, so it closes only through its cancel or done
        // button.
        Dialog dialog =  new Dialog(getParentActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_transfer_explain);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(LocaleController.getString("AddReceiptNote",R.string.AddReceiptNote));
        EditText et_content = dialog.findViewById (R.id.et_content);

        // Prefills only a non-empty note and puts the cursor at its end.
        if (!TextUtils.isEmpty(remark)){
            et_content.setText(remark); //设置首次默认展示
            et_content.setSelection(remark.length());
        }

        TextView tv_cancel = dialog.findViewById (R.id.tv_cancel);
        TextView tv_done = dialog.findViewById (R.id.tv_done);
        dialog.show();

        //取消
        tv_cancel.setOnClickListener(v -> dialog.dismiss());
        //完成
        tv_done.setOnClickListener(v -> {
            // Empty input clears and hides the note and restores the label's add-note text.
            // Otherwise the note is shown and the label switches to the Modify string.
            if (TextUtils.isEmpty(et_content.getText())){
                tvRemarkContent.setText("");
                tvRemarkContent.setVisibility(View.GONE);
                tvRemarkLabel.setText(LocaleController.getString("AddReceiptNote",R.string.AddReceiptNote));
            }else {
                tvRemarkContent.setText(et_content.getText().toString());
                tvRemarkContent.setVisibility(View.VISIBLE);
                tvRemarkLabel.setText(LocaleController.getString("Modify",R.string.Modify));
            }

            dialog.dismiss();
        });
    }

}
