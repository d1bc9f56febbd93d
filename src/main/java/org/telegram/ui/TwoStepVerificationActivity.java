/*
 * Manages the account's two-step password in a cycle: load its state, let the user type, send an
 * update, then load again. onFragmentCreate requests the state, which may arrive before or after
 * createView builds the views; updateViews redraws from the password field and does nothing until
 * the views exist. savePassword checks the typed new password and hands it to update, which the
 * turn-off row calls with nulls; update turns typed passwords into salted hashes with hash. After
 * a successful update the state is dropped and loaded again, so the next change uses the backend's
 * fresh salts.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;

import java.nio.charset.StandardCharsets;

/**
 * The two-step verification password: set one, change it or turn it off. The password itself
 * never leaves the device, only SHA-256 of salt + password + salt with the backend's salts.
 */
public class TwoStepVerificationActivity extends BaseFragment {

    /** 0: the password settings screen, the only kind. */
    private final int type;
    /**
     * The last loaded state, null until the answer arrives and again after each successful update;
     * update does nothing while it is null.
     */
    private TLRPC.TL_account_password password;
    private TextView statusView;
    /**
     * Typed passwords and hint; updateViews empties all of them on every redraw, including after
     * each reload.
     */
    private EditText currentField;
    private EditText newField;
    private EditText repeatField;
    private EditText hintField;
    private CommonItemView saveRow;
    private CommonItemView offRow;

    public TwoStepVerificationActivity(int type) {
        this.type = type;
    }

    /**
     * The load starts before createView, so its answer can come first; updateViews then returns
     * early, and createView draws the stored state itself when it runs.
     */
    @Override
    public boolean onFragmentCreate() {
        loadPassword();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        statusView = new TextView(context);
        statusView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        statusView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        content.addView(statusView);
        // Only the hint field shows its text; the three password fields mask input.
        currentField = addField(content, LocaleController.getString("EnterCurrentPassword", R.string.EnterCurrentPassword), true);
        newField = addField(content, LocaleController.getString("EnterPassword", R.string.EnterPassword), true);
        repeatField = addField(content, LocaleController.getString("ReEnterPassword", R.string.ReEnterPassword), true);
        hintField = addField(content, LocaleController.getString("PasswordHint", R.string.PasswordHint), false);
        saveRow = new CommonItemView(context);
        saveRow.setOnClickListener(v -> savePassword());
        content.addView(saveRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 1));
        offRow = new CommonItemView(context);
        offRow.setCenterText(LocaleController.getString("TurnPasswordOff", R.string.TurnPasswordOff));
        offRow.getTvCenter().setTextColor(0xffe53935);
        // Turning off is an update without a new password: only the current password's hash is
        // sent.
        offRow.setOnClickListener(v -> update(null, null));
        content.addView(offRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = scrollView;
        updateViews();
        return fragmentView;
    }

    /**
     * Adds one 52dp field with a 1dp gap below it, masked when secret is true.
     */
    private EditText addField(LinearLayout content, String hint, boolean secret) {
        EditText field = new EditText(content.getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        field.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        if (secret) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        content.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0, 0, 0, 1));
        return field;
    }

    private void loadPassword() {
        // The answer is posted to the UI thread before it touches views; a state answer replaces
        // the stored one and redraws, an error only shows its text.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_account_password) {
                password = (TLRPC.TL_account_password) response;
                updateViews();
            } else if (error != null) {
                ToastUtil.show(error.text);
            }
        }));
    }

    /**
     * Three layouts: not loaded shows only the loading text; loaded without a password shows the
     * new, repeat and hint fields and a set button; loaded with one adds the current password
     * field, the hint if there is one, and the turn-off row, and the button reads as change.
     */
    private void updateViews() {
        // Also called from the load answer, which can arrive before the views are built.
        if (statusView == null) {
            return;
        }
        boolean loaded = password != null;
        boolean set = loaded && password.has_password;
        if (!loaded) {
            statusView.setText(LocaleController.getString("Loading", R.string.Loading));
        } else if (set) {
            String text = LocaleController.getString("PasswordSet", R.string.PasswordSet);
            if (password.hint != null && password.hint.length() > 0) {
                text += "\n" + LocaleController.formatString("PasswordHintShow", R.string.PasswordHintShow, password.hint);
            }
            statusView.setText(text);
        } else {
            statusView.setText(LocaleController.getString("PasswordNotSet", R.string.PasswordNotSet));
        }
        currentField.setVisibility(set ? View.VISIBLE : View.GONE);
        newField.setVisibility(loaded ? View.VISIBLE : View.GONE);
        repeatField.setVisibility(loaded ? View.VISIBLE : View.GONE);
        hintField.setVisibility(loaded ? View.VISIBLE : View.GONE);
        saveRow.setVisibility(loaded ? View.VISIBLE : View.GONE);
        saveRow.setCenterText(set ? LocaleController.getString("ChangePassword", R.string.ChangePassword)
                : LocaleController.getString("SetAdditionalPassword", R.string.SetAdditionalPassword));
        offRow.setVisibility(set ? View.VISIBLE : View.GONE);
        // Clearing on each redraw means typed text never survives a reload.
        for (EditText field : new EditText[]{currentField, newField, repeatField, hintField}) {
            field.setText("");
        }
    }

    /**
     * Builds salt, the text's UTF-8 bytes, then salt again, and returns SHA-256 of the whole.
     * Example: an 8-byte salt and "abc" fill a 19-byte buffer, salt at 0 to 7, text at 8 to 10,
     * salt at 11 to 18, and give a 32-byte digest.
     */
    private static byte[] hash(byte[] salt, String text) {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[salt.length * 2 + textBytes.length];
        System.arraycopy(salt, 0, bytes, 0, salt.length);
        System.arraycopy(textBytes, 0, bytes, salt.length, textBytes.length);
        System.arraycopy(salt, 0, bytes, salt.length + textBytes.length, salt.length);
        return Utilities.computeSHA256(bytes, 0, bytes.length);
    }

    /**
     * Refuses an empty new password and one that differs from the repeat; the hint may be empty
     * and is sent as typed.
     */
    private void savePassword() {
        String text = newField.getText().toString();
        if (text.length() == 0) {
            ToastUtil.show(LocaleController.getString("EnterPassword", R.string.EnterPassword));
        } else if (!text.equals(repeatField.getText().toString())) {
            ToastUtil.show(LocaleController.getString("PasswordDoNotMatch", R.string.PasswordDoNotMatch));
        } else {
            update(text, hintField.getText().toString());
        }
    }

    /** Sets or changes (newPassword) or turns off (null) the password; the set one must be entered. */
    private void update(String newPassword, String hint) {
        if (password == null) {
            return;
        }
        TLRPC.TL_account_updatePasswordSettings req = new TLRPC.TL_account_updatePasswordSettings();
        // With a password set, the current one is hashed with the current salt; whatever was
        // typed, even nothing, is hashed and sent, and the backend's error is shown below.
        if (password.has_password) {
            req.current_password_hash = hash(password.current_salt, currentField.getText().toString());
        }
        if (newPassword != null) {
            // The new salt is sent back along with the hash made with it; without a new password
            // none of these fields are set, which turns the password off.
            req.new_salt = password.new_salt;
            req.new_password_hash = hash(password.new_salt, newPassword);
            req.hint = hint;
        }
        showLoadingDialog(LocaleController.getString("Loading", R.string.Loading));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();
            // Success drops the state and redraws the loading view before reloading, so update
            // stays blocked until the fresh state and salts arrive.
            if (error == null) {
                password = null;
                updateViews();
                loadPassword();
            } else if ("PASSWORD_HASH_INVALID".equals(error.text)) {
                ToastUtil.show(LocaleController.getString("PasswordInvalid", R.string.PasswordInvalid));
            } else {
                ToastUtil.show(error.text);
            }
        }));
    }
}
