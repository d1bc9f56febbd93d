/*
 * Lets the user rename a group. The screen opens only for a chat that MessagesController already
 * knows and shows one single-line field filled with the current title. On Done it trims the text,
 * rejects an empty name with a toast, sends a title change only when the name differs, and closes;
 * Back closes without saving.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Renames a group ("chat_id"): the name field starts with the group's name; Done sends the new
 * one (MessagesController.changeChatTitle) and closes the screen.
 */
public class ChangeChatNameActivity extends BaseFragment {

    private static final int done_button = 1;

    private int chatId;
    private EditText nameField;

    public ChangeChatNameActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        // Returning false for an unknown chat keeps the fragment from opening, which createView
        // and saveName rely on when they read chat.title without a null check.
        return MessagesController.getInstance(currentAccount).getChat(chatId) != null && super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("EditGroupName", R.string.EditGroupName));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button, so leaving this way
                // discards the edit.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    saveName();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = layout;
        nameField = new EditText(context);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameField.setSingleLine(true);
        nameField.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        nameField.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
        nameField.setHint(LocaleController.getString("GroupNameEmpty", R.string.GroupNameEmpty));
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        nameField.setText(chat.title);
        // Set after the title, so a longer current title is shown whole and kept unless edited.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // Puts the cursor after the last character so typing continues the current title.
        nameField.setSelection(nameField.length());
        // The field spans the full width, 12dp below the top of the gray background.
        layout.addView(nameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        return fragmentView;
    }

    private void saveName() {
        // Because of the trim, a name of only spaces counts as empty: "  " shows the hint text as
        // a toast and the screen stays open.
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(LocaleController.getString("GroupNameEmpty", R.string.GroupNameEmpty));
            return;
        }
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        // An unchanged title sends no request; the screen closes either way.
        if (!name.equals(chat.title)) {
            MessagesController.getInstance(currentAccount).changeChatTitle(chatId, name);
        }
        finishFragment();
    }
}
