package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.share.ShareIntentHandler;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BottomTabView;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.dialog.AgreementDialog;

import java.util.ArrayList;

/**
 * The main screen: a stack of {@link BaseFragment}s of which only the top one shows, above a bar
 * of tabs that shows while a tab's screen is the only one in the stack.
 */
public class LaunchActivity extends Activity implements IBottomTabActivity {

    /** The tabs in bar order. */
    private static final int[] TAB_IDS = {R.id.bt_contacts, R.id.bt_shopping_mall, R.id.bt_mine};
    /**
     * The screen of each tab (made with its no-argument constructor); null hides a tab whose
     * screen is not in the program yet.
     * TODO lead: NewContactsActivity.class for Contacts, ShoppingMallActivity.class for Shop.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {null, null, MineActivity.class};

    private final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    /** The screen of each tab, kept while other tabs show. */
    private final BaseFragment[] tabFragments = new BaseFragment[TAB_IDS.length];
    private ViewGroup container;
    private View bottomBar;
    private AgreementDialog agreementDialog;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Theme_TMessages);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean fromIntro = intent != null && intent.getBooleanExtra("fromIntro", false);
        if (!fromIntro && !MessagesController.getGlobalMainSettings().getBoolean("isGuideFinish", false)) {
            Intent guide = new Intent(this, GuideActivity.class);
            Bundle share = ShareIntentHandler.parseIntent(intent);
            if (share != null) {
                guide.putExtra("args", share);
            }
            startActivity(guide);
            finish();
            return;
        }

        // Sign-in is a stand-in: the server names the signed-in account; it is asked once.
        UserConfig.getInstance(UserConfig.selectedAccount).signIn(null);
        setContentView(R.layout.activity_launch);
        container = findViewById(R.id.launch_container);
        bottomBar = findViewById(R.id.launch_bottom_bar);
        int firstTab = -1;
        for (int a = 0; a < TAB_IDS.length; a++) {
            View tab = findViewById(TAB_IDS[a]);
            if (TAB_FRAGMENTS[a] == null) {
                tab.setVisibility(View.GONE);
                continue;
            }
            if (firstTab < 0) {
                firstTab = a;
            }
            final int index = a;
            tab.setOnClickListener(v -> switchTab(index));
        }
        switchTab(firstTab);
        if (savedInstanceState != null) {
            restoreTopFragment(savedInstanceState);
        }
        checkAgreement();
        handleIntent(intent, false, savedInstanceState != null, false);
    }

    /**
     * Opens what a push notification or a share points at. Push intents carry the category
     * "com.tmessages.openchat" with the extra "userId" or "chatId". Returns whether it opened
     * something.
     */
    public boolean handleIntent(Intent intent, boolean isNew, boolean restore, boolean fromPassword) {
        if (intent == null || restore || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }
        if (intent.hasCategory("com.tmessages.openchat")) {
            int userId = intent.getIntExtra("userId", 0);
            int chatId = intent.getIntExtra("chatId", 0);
            if (userId != 0 || chatId != 0) {
                // TODO ChatActivity: open the chat here once ChatActivity is in the build, e.g.
                // args "user_id" = userId or "chat_id" = chatId, presentFragment(new ChatActivity(args), false).
                return false;
            }
        } else {
            Bundle share = ShareIntentHandler.parseIntent(intent);
            if (share != null) {
                // TODO share: let the user pick a chat and send the shared text or files in
                // share (see ShareIntentHandler), once the chat screens are in the build.
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true, false, false);
    }

    private BaseFragment getTopFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /** Shows tab's screen as the only one in the stack; the other screens close. */
    private void switchTab(int tab) {
        if (tab < 0 || fragmentsStack.size() == 1 && fragmentsStack.get(0) == tabFragments[tab]) {
            return;
        }
        BaseFragment fragment = tabFragments[tab];
        if (fragment == null) {
            try {
                fragment = (BaseFragment) TAB_FRAGMENTS[tab].newInstance();
            } catch (Exception e) {
                FileLog.e(e);
                return;
            }
            fragment.setParentActivity(this);
            if (!fragment.onFragmentCreate()) {
                fragment.setParentActivity(null);
                return;
            }
            tabFragments[tab] = fragment;
        }
        hideTop();
        for (int a = fragmentsStack.size() - 1; a >= 0; a--) {
            BaseFragment old = fragmentsStack.remove(a);
            if (!isTabFragment(old)) {
                destroyFragment(old);
            }
        }
        fragmentsStack.add(fragment);
        showTop();
    }

    private boolean isTabFragment(BaseFragment fragment) {
        for (BaseFragment tabFragment : tabFragments) {
            if (tabFragment == fragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts fragment on top of the stack; with removeLast the screen that was on top closes.
     * Returns false when the fragment refused to open.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        if (fragment == null || isFinishing()) {
            return false;
        }
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentActivity(null);
            return false;
        }
        BaseFragment previous = getTopFragment();
        hideTop();
        fragmentsStack.add(fragment);
        if (removeLast && previous != null) {
            fragmentsStack.remove(previous);
            destroyFragment(previous);
        }
        showTop();
        return true;
    }

    /** Takes fragment out of the stack and closes it; the activity finishes when none is left. */
    public void removeFragment(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean top = index == fragmentsStack.size() - 1;
        if (top) {
            hideTop();
        }
        fragmentsStack.remove(index);
        destroyFragment(fragment);
        if (fragmentsStack.isEmpty()) {
            finish();
        } else if (top) {
            showTop();
            checkAgreement();
        }
    }

    private void hideTop() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return;
        }
        if (resumed) {
            top.onPause();
        }
        AndroidUtilities.hideKeyboard(getCurrentFocus());
        container.removeAllViews();
    }

    private void showTop() {
        BaseFragment top = getTopFragment();
        container.addView(top.getHostView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int tab = -1;
        if (fragmentsStack.size() == 1) {
            for (int a = 0; a < TAB_FRAGMENTS.length; a++) {
                if (TAB_FRAGMENTS[a] == top.getClass()) {
                    tab = a;
                }
            }
        }
        if (tab >= 0 && tabFragments[tab] != top) {
            // A tab's screen opened by another screen becomes that tab's screen.
            if (tabFragments[tab] != null) {
                destroyFragment(tabFragments[tab]);
            }
            tabFragments[tab] = top;
        }
        onBottomTabVisibility(tab >= 0);
        if (tab >= 0) {
            showIndicator(TAB_IDS[tab]);
        }
        if (resumed) {
            top.onResume();
        }
    }

    private void destroyFragment(BaseFragment fragment) {
        for (int a = 0; a < tabFragments.length; a++) {
            if (tabFragments[a] == fragment) {
                tabFragments[a] = null;
            }
        }
        fragment.onFragmentDestroy();
        fragment.setParentActivity(null);
    }

    /** Shows the agreement dialog over a tab's screen until the user has agreed. */
    private void checkAgreement() {
        if (fragmentsStack.size() != 1 || agreementDialog != null && agreementDialog.isShowing()
                || MessagesController.getGlobalMainSettings().getInt("isAgree", 0) == ApplicationLoader.isAgree) {
            return;
        }
        agreementDialog = new AgreementDialog(this);
        agreementDialog.setOnAgreeClickListener(this::openAgreement);
        agreementDialog.show();
    }

    /** Shows the terms of service (0) or the privacy policy (1); the dialog comes back after. */
    private void openAgreement(int id) {
        boolean zh = "zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"));
        Bundle args = new Bundle();
        if (id == 0) {
            args.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
            args.putString("content", AndroidUtilities.getFromAssets(this, zh ? "userAgreement" : "userAgreement_en"));
        } else {
            args.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
            args.putString("content", AndroidUtilities.getFromAssets(this, zh ? "privacy" : "privacy_en"));
        }
        presentFragment(new AgreementActivity(args), false);
    }

    @Override
    public void onBottomTabVisibility(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showIndicator(int tabId) {
        for (int id : TAB_IDS) {
            ((BottomTabView) findViewById(id)).check(id == tabId);
        }
    }

    @Override
    public void setUnReadCount(int count) {
        ((BottomTabView) findViewById(R.id.bt_contacts)).setBubbleCount(count);
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            super.onBackPressed();
        } else if (top.onBackPressed()) {
            if (fragmentsStack.size() == 1) {
                finish();
            } else {
                removeFragment(top);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            resumed = false;
            BaseFragment top = getTopFragment();
            if (top != null) {
                top.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (int a = fragmentsStack.size() - 1; a >= 0; a--) {
            destroyFragment(fragmentsStack.remove(a));
        }
        for (BaseFragment fragment : tabFragments) {
            if (fragment != null) {
                destroyFragment(fragment);
            }
        }
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidUtilities.checkDisplaySize(this, newConfig);
        for (BaseFragment fragment : fragmentsStack) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Keeps the top screen (unless it is a tab's) so that it opens again if the system kills the
     * activity, e.g. while the camera runs for it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseFragment top = getTopFragment();
        if (fragmentsStack.size() > 1 && top != null) {
            outState.putString("fragment", top.getClass().getName());
            outState.putBundle("fragmentArgs", top.getArguments());
            top.saveSelfArgs(outState);
        }
    }

    private void restoreTopFragment(Bundle state) {
        String name = state.getString("fragment");
        if (name == null) {
            return;
        }
        Bundle args = state.getBundle("fragmentArgs");
        try {
            Class<?> cls = Class.forName(name);
            BaseFragment fragment = (BaseFragment) (args != null
                    ? cls.getConstructor(Bundle.class).newInstance(args)
                    : cls.getConstructor().newInstance());
            if (presentFragment(fragment, false)) {
                fragment.restoreSelfArgs(state);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
