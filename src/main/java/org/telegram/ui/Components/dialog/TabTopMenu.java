/*
 * Drop-down menu with four entries (new contact, new group, scan and receipt), each forwarded to
 * an OnFriendChatMenuListener. The static show() helpers build a fresh menu on each call, pick the
 * background for left or right alignment, show the menu at the anchor and only then attach the
 * listener. onClick() dispatches by view id and closes the menu after any tap.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

public class TabTopMenu extends BaseMenu {
    OnFriendChatMenuListener menuListener;

    public TabTopMenu(Context context) {
        super(context);
    }

    @Override
    protected void onInitView(View root) {
        // All four entries use this object as their click handler, so onClick() below receives
        // them.
        root.findViewById(R.id.menu_new_contact).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.tv_new_contact)).setText(LocaleController.getString("AddContactTitle", R.string.AddContactTitle));
        ((TextView) root.findViewById(R.id.tv_create_group)).setText(LocaleController.getString("NewGroup", R.string.NewGroup));
        root.findViewById(R.id.menu_create_group).setOnClickListener(this);
        root.findViewById(R.id.menu_scan).setOnClickListener(this);
        root.findViewById(R.id.menu_receipt).setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    public static void show(View v, boolean rightAligned, OnFriendChatMenuListener listener) {
        TabTopMenu menu = new TabTopMenu(v.getContext());
        if (rightAligned) {
            // Alignment only changes the background drawable of the view with id background.
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg_right);
        } else {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg);
        }
        menu.showAsDropDown(v);
        // Assigned right after showing; a tap can only arrive later on the UI thread, and
        // onClick() also handles a null listener by just dismissing.
        menu.menuListener = listener;
    }

    public static void show(View v, int x, int y, boolean rightAligned, OnFriendChatMenuListener listener) {
        TabTopMenu menu = new TabTopMenu(v.getContext());
        if (rightAligned) {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg_right);
        } else {
            menu.getContentView().findViewById(R.id.background).setBackgroundResource(R.drawable.menu_bg);
        }
        // x and y are passed on to showAsDropDown as offsets from the anchor.
        menu.showAsDropDown(v, x, y);
        menu.menuListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_create_group:
                if (menuListener != null) {
                    menuListener.onCreateGroupClick();
                }
                break;
            case R.id.menu_new_contact:
                if (menuListener != null) {
                    menuListener.onNewContactClick();
                }
                break;
            case R.id.menu_scan:
                if (menuListener != null) {
                    menuListener.onScan();
                }
                break;
            case R.id.menu_receipt:
                if (menuListener != null) {
                    menuListener.onReceipt();
                }
                break;
            default:
                break;
        }
        // Runs for every click, including ids not listed above, so the menu closes after any tap.
        dismiss();
    }

    @Override
    protected int getContentResId() {
        return R.layout.menu_tab_top;
    }

    public interface OnFriendChatMenuListener {

        void onCreateGroupClick();
        void onNewContactClick();
        void onScan();
        void onReceipt();
    }
}
