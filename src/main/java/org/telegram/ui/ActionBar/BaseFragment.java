package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A screen shown by {@link LaunchActivity}, which keeps the screens in a stack. The host makes
 * the {@link #actionBar} before {@link #createView} and shows it above {@link #fragmentView}.
 */
public class BaseFragment {

    /**
     * Shared by all fragments. Each construction takes the next value, starting at 1.
     */
    private static int lastClassGuid;

    protected View fragmentView;
    protected ActionBar actionBar;
    protected Bundle arguments;
    /**
     * Fixed when the fragment is made, so a later change of selected account does not move this
     * screen.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    /** Tells apart the requests and notifications of this screen; unique per fragment. */
    protected int classGuid;
    /** Whether the screen may be closed with a swipe; the host closes screens with back only. */
    protected boolean swipeBackEnabled = true;

    private LaunchActivity parentActivity;
    private View hostView;
    private Dialog visibleDialog;
    private AlertDialog loadingDialog;
    private BaseFragment targetFragment;
    private int targetRequestCode;
    private boolean finishing;

    public BaseFragment() {
        classGuid = ++lastClassGuid;
    }

    public BaseFragment(Bundle args) {
        // Goes through this() so the fragment still gets its classGuid.
        this();
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /** The screen's arguments, for a screen made with the constructor without them. */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    /** Builds the screen's own view (below the action bar) and keeps it in fragmentView. */
    public View createView(Context context) {
        return null;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    /** Called when the screen joins the stack; false keeps it out. */
    public boolean onFragmentCreate() {
        return true;
    }

    /** Called when the screen leaves the stack for good. */
    public void onFragmentDestroy() {
        // Marked first, so isFinishing is true from here on, even while the host still holds the
        // screen.
        finishing = true;
        dismissCurrentDialig();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Called on the back key; true lets the host close the screen. */
    public boolean onBackPressed() {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Saves the screen's state when the activity may be killed. */
    public void saveSelfArgs(Bundle args) {
    }

    /** Restores the state saved by {@link #saveSelfArgs} after the activity was killed. */
    public void restoreSelfArgs(Bundle args) {
    }

    /** Whether the screen is closing or closed. */
    public boolean isFinishing() {
        // Also true before the host joins the screen and after it parts them, because
        // parentActivity is null then.
        return finishing || parentActivity == null || parentActivity.isFinishing();
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(fragment, removeLast, false);
    }

    /**
     * Shows fragment on top; removeLast also closes the screen that was on top. Screens change
     * without animation, so noAnimation changes nothing.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean noAnimation) {
        // Returns false when there is no host.
        return parentActivity != null && parentActivity.presentFragment(fragment, removeLast);
    }

    /** Closes this screen and shows the one below it. */
    public void finishFragment() {
        removeSelfFromStack();
    }

    /** Takes this screen out of the stack, also when it is not the top one. */
    public void removeSelfFromStack() {
        if (parentActivity != null) {
            parentActivity.removeFragment(this);
        }
    }

    public void setTargetFragment(BaseFragment fragment, int requestCode) {
        targetFragment = fragment;
        targetRequestCode = requestCode;
    }

    public BaseFragment getTargetFragment() {
        return targetFragment;
    }

    public int getTargetRequestCode() {
        return targetRequestCode;
    }

    /** The result comes back to {@link #onActivityResultFragment} while this screen is on top. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentActivity != null) {
            parentActivity.startActivityForResult(intent, requestCode);
        }
    }

    /** Shows dialog in place of the dialog this screen showed before; returns it, or null. */
    public Dialog showDialog(Dialog dialog) {
        // A dialog needs a live activity, so without one nothing is shown and null is returned.
        if (dialog == null || parentActivity == null || parentActivity.isFinishing()) {
            return null;
        }
        // A screen holds one dialog at a time; the previous one is closed first.
        dismissCurrentDialig();
        try {
            visibleDialog = dialog;
            // This replaces any dismiss listener already set on dialog. The identity check keeps a
            // late dismiss of an older dialog from clearing the newer one.
            visibleDialog.setOnDismissListener(d -> {
                if (visibleDialog == d) {
                    visibleDialog = null;
                }
            });
            visibleDialog.show();
            return visibleDialog;
        } catch (Exception e) {
            FileLog.e(e);
            visibleDialog = null;
            return null;
        }
    }

    public void dismissCurrentDialig() {
        if (visibleDialog == null) {
            return;
        }
        try {
            visibleDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Cleared even when dismiss threw.
        visibleDialog = null;
    }

    /** Shows a waiting dialog with this text that the user cannot close; any thread. */
    public void showLoadingDialog(String text) {
        // Posted to the UI thread because the dialog fields and views are only touched there.
        AndroidUtilities.runOnUIThread(() -> {
            // If a waiting dialog is already showing, only its text changes, so no second dialog
            // is stacked.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setMessage(text);
                return;
            }
            if (parentActivity == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, 1);
            builder.setMessage(text);
            loadingDialog = builder.create();
            // The user cannot close it by back or an outside touch. It closes through
            // dismissLoadingDialog, another showDialog, or onFragmentDestroy.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            showDialog(loadingDialog);
        });
    }

    /** Closes the waiting dialog; any thread. */
    public void dismissLoadingDialog() {
        AndroidUtilities.runOnUIThread(() -> {
            if (loadingDialog != null) {
                // While it is still the current dialog, go through dismissCurrentDialig so
                // visibleDialog is cleared too. If another dialog has replaced it, close it
                // directly and leave the other one.
                if (visibleDialog == loadingDialog) {
                    dismissCurrentDialig();
                } else {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        });
    }

    /**
     * For the host: joins the screen to it, or (null) parts them once the screen is closed.
     */
    public void setParentActivity(LaunchActivity activity) {
        parentActivity = activity;
    }

    /**
     * For the host: the view it shows, the action bar above the screen's own view; built on the
     * first call. Detached from its old parent so that it can be added again.
     */
    public View getHostView() {
        if (hostView == null) {
            // Built with parentActivity as its context, so the host must call setParentActivity
            // first.
            LinearLayout layout = new LinearLayout(parentActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The action bar is made before createView so that createView can set it up.
            actionBar = new ActionBar(parentActivity);
            layout.addView(actionBar, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, ActionBar.getCurrentActionBarHeight()));
            View view = createView(parentActivity);
            // A createView that returns null but sets fragmentView itself still gets its view
            // shown.
            if (view == null) {
                view = fragmentView;
            }
            fragmentView = view;
            if (view != null) {
                // Height 0 with weight 1 makes the screen's view fill all space below the bar.
                layout.addView(view, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, 0, 1f));
            }
            hostView = layout;
        } else if (hostView.getParent() != null) {
            ((ViewGroup) hostView.getParent()).removeView(hostView);
        }
        return hostView;
    }
}
