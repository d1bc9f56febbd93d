/*
 * Shows one privacy setting, read from the account's stored rules, as three exclusive choices plus
 * two exception lists, and sends the edited rules back. onFragmentCreate turns the stored rules
 * into currentType and the two user id lists. createView builds the rows, whose clicks change that
 * state and call updateRows to redraw it. The exception rows open a contact picker through
 * pickUsers. The done button sends everything through saveRules, which on success stores the
 * backend's answer and closes the screen; the lists survive switching choices, and only saveRules
 * decides which of them are sent.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * Edits one privacy setting (0 last seen, 1 group invites, 2 calls): everybody, my contacts or
 * nobody. The users named as exceptions (picked among the contacts) are kept where the new choice
 * leaves them meaning (never-allowed users under everybody, always-allowed under nobody, both under
 * my contacts).
 */
public class PrivacyControlActivity extends BaseFragment {

    private static final int done_button = 1;
    /**
     * The three choices; their values are also the indexes into typeRows and into the names array
     * in createView, so row a stands for type a.
     */
    private static final int TYPE_EVERYBODY = 0;
    private static final int TYPE_CONTACTS = 1;
    private static final int TYPE_NOBODY = 2;

    /**
     * Which setting is edited, as passed to the constructor; it is sent unchanged as the request
     * key and also picks the title and header text (0, 1, anything else).
     */
    private final int rulesType;
    private int currentType;
    /**
     * User ids of the exceptions; both lists are kept whatever the current choice and are only
     * filtered when sending.
     */
    private final ArrayList<Integer> alwaysUsers = new ArrayList<>();
    private final ArrayList<Integer> neverUsers = new ArrayList<>();
    private final CommonItemView[] typeRows = new CommonItemView[3];
    private CommonItemView alwaysRow;
    private CommonItemView neverRow;

    public PrivacyControlActivity(int type) {
        rulesType = type;
    }

    /**
     * Reads the cached rules before any view exists. The choice starts as nobody, so a rule list
     * with neither an allow-all nor an allow-contacts rule (for example one holding only a
     * disallow-all rule, or no rules at all) shows nobody; when both appear, the later one wins.
     * Users of several allow-users rules all end up in alwaysUsers.
     */
    @Override
    public boolean onFragmentCreate() {
        currentType = TYPE_NOBODY;
        for (TLRPC.PrivacyRule rule : ContactsController.getInstance(currentAccount).getPrivacyRules(rulesType)) {
            if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                alwaysUsers.addAll(rule.users);
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                neverUsers.addAll(rule.users);
            } else if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                currentType = TYPE_EVERYBODY;
            } else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                currentType = TYPE_CONTACTS;
            }
        }
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        if (rulesType == 0) {
            actionBar.setTitle(LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen));
        } else if (rulesType == 1) {
            actionBar.setTitle(LocaleController.getString("PrivacyGroupsTitle", R.string.PrivacyGroupsTitle));
        } else {
            actionBar.setTitle(LocaleController.getString("Calls", R.string.Calls));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 closes the screen without sending; only done_button sends the rules.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    saveRules();
                }
            }
        });
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        TextView header = new TextView(context);
        header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        header.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        if (rulesType == 0) {
            header.setText(LocaleController.getString("WhoCanSeeLastSeen", R.string.WhoCanSeeLastSeen));
        } else if (rulesType == 1) {
            header.setText(LocaleController.getString("WhoCanAddMe", R.string.WhoCanAddMe));
        } else {
            header.setText(LocaleController.getString("WhoCanCallMe", R.string.WhoCanCallMe));
        }
        content.addView(header);

        String[] names = {LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody),
                LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts),
                LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody)};
        for (int a = 0; a < typeRows.length; a++) {
            // Copied into a final local so each click listener keeps its own index.
            final int type = a;
            typeRows[a] = new CommonItemView(context);
            typeRows[a].setLeftText(names[a]);
            // A click only changes currentType and redraws; nothing is sent until done.
            typeRows[a].setOnClickListener(v -> {
                currentType = type;
                updateRows();
            });
            content.addView(typeRows[a], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 1));
        }
        alwaysRow = new CommonItemView(context);
        alwaysRow.setLeftText(LocaleController.getString("AlwaysShareWith", R.string.AlwaysShareWith));
        // An id picked as always-allowed is dropped from the never list, and the reverse holds for
        // neverRow.
        alwaysRow.setOnClickListener(v -> pickUsers(alwaysUsers, neverUsers));
        content.addView(alwaysRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 1));
        neverRow = new CommonItemView(context);
        neverRow.setLeftText(LocaleController.getString("NeverShareWith", R.string.NeverShareWith));
        neverRow.setOnClickListener(v -> pickUsers(neverUsers, alwaysUsers));
        content.addView(neverRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = scrollView;
        // updateRows reads every row built above, so it must run after all of them exist.
        updateRows();
        return fragmentView;
    }

    /**
     * Redraws from state: a check mark on the row whose index equals currentType, the exception
     * row that has no meaning hidden (always-allowed under everybody, never-allowed under nobody),
     * and each list's count or the empty text. Hidden rows keep their counts: with three
     * always-allowed users, choosing everybody hides the row, and choosing contacts again shows 3
     * once more.
     */
    private void updateRows() {
        for (int a = 0; a < typeRows.length; a++) {
            // The switch of the shared row view is not used on this screen.
            typeRows[a].getMySwitch().setVisibility(View.GONE);
            typeRows[a].setRightText(a == currentType ? "✓" : "");
        }
        alwaysRow.setVisibility(currentType != TYPE_EVERYBODY ? View.VISIBLE : View.GONE);
        neverRow.setVisibility(currentType != TYPE_NOBODY ? View.VISIBLE : View.GONE);
        alwaysRow.setRightText(alwaysUsers.isEmpty() ? LocaleController.getString("EmptyExceptions", R.string.EmptyExceptions)
                : LocaleController.formatString("UserNum", R.string.UserNum, alwaysUsers.size()));
        neverRow.setRightText(neverUsers.isEmpty() ? LocaleController.getString("EmptyExceptions", R.string.EmptyExceptions)
                : LocaleController.formatString("UserNum", R.string.UserNum, neverUsers.size()));
    }

    /** Opens the contact picker with users checked; the picked users replace them and are taken out of other. */
    private void pickUsers(ArrayList<Integer> users, ArrayList<Integer> other) {
        // Existing ids become user entries so the picker opens with them checked.
        ArrayList<NewContacts> selected = new ArrayList<>();
        for (int id : users) {
            NewContacts contact = new NewContacts(NewContacts.TYPE_USER);
            contact.id = id;
            selected.add(contact);
        }
        Bundle args = new Bundle();
        args.putSerializable("select_Data", selected);
        GroupingMemberChooseActivity activity = new GroupingMemberChooseActivity(args);
        activity.setDelegate(ids -> {
            // Clearing first makes the pick a replacement, not an addition. Example: never holds 7
            // and 8 and the always pick returns 7 and 9, so always becomes 7, 9 and never keeps
            // only 8.
            users.clear();
            users.addAll(ids);
            other.removeAll(ids);
            updateRows();
        });
        presentFragment(activity);
    }

    /** Sends the chosen rules; what the backend stored becomes the account's rules. */
    private void saveRules() {
        // The request lists the user exceptions first and the general rule last. Example: contacts
        // with always 4 and never 9 gives allow-users(4), disallow-users(9), allow-contacts;
        // everybody with the same lists gives disallow-users(9), allow-all, since a list the
        // choice hides is left out, as is an empty one.
        TLRPC.TL_account_setPrivacy req = new TLRPC.TL_account_setPrivacy();
        req.key = rulesType;
        if (currentType != TYPE_EVERYBODY && !alwaysUsers.isEmpty()) {
            TLRPC.TL_privacyValueAllowUsers rule = new TLRPC.TL_privacyValueAllowUsers();
            rule.users.addAll(alwaysUsers);
            req.rules.add(rule);
        }
        if (currentType != TYPE_NOBODY && !neverUsers.isEmpty()) {
            TLRPC.TL_privacyValueDisallowUsers rule = new TLRPC.TL_privacyValueDisallowUsers();
            rule.users.addAll(neverUsers);
            req.rules.add(rule);
        }
        if (currentType == TYPE_EVERYBODY) {
            req.rules.add(new TLRPC.TL_privacyValueAllowAll());
        } else if (currentType == TYPE_CONTACTS) {
            req.rules.add(new TLRPC.TL_privacyValueAllowContacts());
        } else {
            req.rules.add(new TLRPC.TL_privacyValueDisallowAll());
        }
        showLoadingDialog(LocaleController.getString("Loading", R.string.Loading));
        // The answer arrives off the UI thread, so it is posted back before touching the dialog or
        // the screen. Only a privacy rules answer is stored, as the account's rules for this key,
        // and closes the screen; an error shows its text and keeps the edits for another try.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();
            if (response instanceof TLRPC.TL_account_privacyRules) {
                ContactsController.getInstance(currentAccount).setPrivacyRules(((TLRPC.TL_account_privacyRules) response).rules, rulesType);
                finishFragment();
            } else if (error != null) {
                ToastUtil.show(error.text);
            }
        }));
    }
}
