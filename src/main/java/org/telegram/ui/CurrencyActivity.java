/*
 * Shows a General settings screen with three rows: font size, chat background and log upload. The
 * first two rows open their own screens. The log row shows a LogReportDialog, and its yes
 * listener, bound to sendLog in the constructor, opens a progress dialog that cannot be cancelled
 * and starts FileLog.upLoadLogs. Each of the fail, success and timeout callbacks closes that
 * dialog, and success also shows a toast. Dismissing loadingDialog cancels FileLog work, and
 * onFragmentDestroy dismisses it if it is showing.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.LogReportDialog;

public class CurrencyActivity extends BaseFragment {
    private CommonItemView mItemTextSize;
    private CommonItemView mItemChatBackGround;
    private CommonItemView mItemSendLog;
    private LoadingDialog loadingDialog;
    private LogReportDialog dialog;
    private AlertDialog progressDialog;

    public CurrencyActivity() {
        // Bound in the constructor because the field has no initializer. createView later hands
        // this value to the report dialog.
        onYesListener = this::sendLog;
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("General", R.string.General));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_currency, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        mItemTextSize = view.findViewById(R.id.item_text_size);
        mItemTextSize.setLeftText(LocaleController.getString("FontSize", R.string.FontSize));
        mItemChatBackGround = view.findViewById(R.id.item_chat_background);
        mItemChatBackGround.setLeftText(LocaleController.getString("ChatWindowBackground", R.string.ChatWindowBackground));
        mItemSendLog = view.findViewById(R.id.item_send_log);
        mItemSendLog.setLeftText(LocaleController.getString("SendLog", R.string.SendLog));
        mItemTextSize.setOnClickListener(v -> presentFragment(new TextSizeActivity()));
        mItemChatBackGround.setOnClickListener(v -> presentFragment(new ChatBackgroundActivity()));
        // dialog is created further down in this method, before the view is returned, so it exists
        // by the time a click can arrive.
        mItemSendLog.setOnClickListener(v -> dialog.show());
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Sending",R.string.Sending));
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        // Any dismissal, whether by the user, by a touch outside or by onFragmentDestroy, also
        // calls FileLog.cancel.
        loadingDialog.setOnDismissListener(dialog -> FileLog.cancel());
        dialog = new LogReportDialog(getParentActivity());
        dialog.setOnYesListener(onYesListener);
        return fragmentView;
    }
    private LogReportDialog.OnYesListener onYesListener;
    /**
     * Called when the report dialog's yes button is pressed. It shows the upload dialog first, and
     * every end callback of the upload closes it.
     */
    private void sendLog(){
        showDialog();
        FileLog.upLoadLogs(currentAccount, new FileLog.OnUpLoadLogListener() {
            @Override
            public void onFail() {
                // A failure or a timeout only closes the dialog, with no message to the user.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                ToastUtil.show(LocaleController.getString("SendLogSuccess", R.string.SendLogSuccess));
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(float progress) {
                // Progress values are only written to the log and never shown on screen.
                Log.i("Progress",progress + "");
            }
        });
    }
    /**
     * Builds a new dialog on each call and replaces progressDialog. The callbacks therefore close
     * the dialog from the most recent send.
     */
    private void showDialog(){
        AlertDialog.Builder build = new AlertDialog.Builder(getParentActivity(), 1);
        build.setMessage(LocaleController.getString("Uploading", R.string.Uploading));
        progressDialog = build.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Depends on createView having run, since that is where loadingDialog is created.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
