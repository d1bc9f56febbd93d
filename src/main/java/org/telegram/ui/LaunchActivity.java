/*
 * Hosts the app's screens as BaseFragments in fragmentsStack, with only the top one's view inside
 * container. hideTop and showTop pause, detach, attach and resume that view as the stack changes.
 * The bottom bar shows only while a single tab screen is stacked. Tab screens survive tab switches
 * in tabFragments, while other screens are destroyed when they leave the stack. A launch without
 * fromIntro and before the guide is finished goes to GuideActivity instead. Otherwise the activity
 * starts sign-in and updates, shows the first tab, restores a saved screen and handles the launch
 * intent. A passcode lock hides the screens while SharedConfig marks the app locked.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.customtabsclient.shared.KeepAliveService;
import org.telegram.push.UmengPushMessageHandler;
import org.telegram.share.ShareIntentHandler;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BottomTabView;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.dialog.AgreementDialog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.Components.dialog.InputViewDialog;
import org.telegram.ui.Components.dialog.UpdateAppDialog;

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
     */
    private static final Class<?>[] TAB_FRAGMENTS = {NewContactsActivity.class, ShoppingMallActivity.class, MineActivity.class};

    /**
     * Index 0 is the bottom, and the last entry is the one on screen. Every fragment here has
     * returned true from onFragmentCreate and has this activity as parent.
     */
    private final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    /** The screen of each tab, kept while other tabs show. */
    private final BaseFragment[] tabFragments = new BaseFragment[TAB_IDS.length];
    /**
     * Holds only the top fragment's view: hideTop empties it and showTop adds the new top's view.
     */
    private ViewGroup container;
    private View bottomBar;
    private AgreementDialog agreementDialog;
    /**
     * True between onResume and onPause, so fragments get onPause and onResume only while the
     * activity itself is resumed.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Display metrics are read before the theme and content, so later dp values match this
        // screen.
        AndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
        // requestWindowFeature has to come before any content is set, and setTheme before
        // super.onCreate, for both to apply to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Theme_TMessages);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean fromIntro = intent != null && intent.getBooleanExtra("fromIntro", false);
        // For example, a first launch without isGuideFinish starts GuideActivity, passing any
        // parsed share bundle as "args", and finishes this activity before any other setup runs.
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

        // Where moment photos are uploaded: the moments upload of the server set for this run.
        MessagesController.getGlobalMainSettings().edit().putString("cdn_upload_files_url", BuildVars.getMomentsUploadUrl()).apply();
        // Sign-in is a stand-in: the server names the signed-in account; it is asked once.
        UserConfig.getInstance(UserConfig.selectedAccount).signIn(this::startKeepAliveService);
        ApplicationLoader.loadAd(UserConfig.selectedAccount);
        // New messages and the other changes of the account come as updates from the server.
        MessagesController.getInstance(UserConfig.selectedAccount).startUpdates();
        setContentView(R.layout.activity_launch);
        container = findViewById(R.id.launch_container);
        bottomBar = findViewById(R.id.launch_bottom_bar);
        // Index of the first tab whose screen class is set. It stays -1 if none is, and
        // switchTab(-1) then does nothing.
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
            // A final copy of the loop index for the click lambda.
            final int index = a;
            tab.setOnClickListener(v -> switchTab(index));
        }
        // The first tab's screen becomes the bottom of the stack before any restored screen is
        // pushed on top of it.
        switchTab(firstTab);
        if (savedInstanceState != null) {
            restoreTopFragment(savedInstanceState);
        }
        checkAgreement();
        // restore is true after a recreate, which makes handleIntent skip the intent so it is not
        // handled a second time.
        handleIntent(intent, false, savedInstanceState != null, false);
        NotificationCenter.getGlobalInstance().addObserver(passcodeObserver, NotificationCenter.didSetPasscode);
        updateSecureFlag();
        checkAppUpdate();
        MessagesController.getInstance(UserConfig.selectedAccount).getBlockedUsers();
        // A launch by a vendor push (payload in extras or the data URI); a missed call is asked for.
        UmengPushMessageHandler.handleMsg(this, savedInstanceState == null ? intent : null);
    }

    /**
     * Opens what a push notification or a share points at. Push intents carry the category
     * "com.tmessages.openchat" with the extra "userId" or "chatId". Returns whether it opened
     * something.
     */
    public boolean handleIntent(Intent intent, boolean isNew, boolean restore, boolean fromPassword) {
        // A relaunch from recent apps carries the old intent with
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. Such intents are ignored so an old push or share is
        // not replayed.
        if (intent == null || restore || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }
        if (intent.hasCategory("com.tmessages.openchat")) {
            int userId = intent.getIntExtra("userId", 0);
            int chatId = intent.getIntExtra("chatId", 0);
            if (userId != 0 || chatId != 0) {
                Bundle args = new Bundle();
                // chatId wins when both are set: chatId 5 with userId 7 opens the chat with
                // chat_id 5.
                if (chatId != 0) {
                    args.putInt("chat_id", chatId);
                } else {
                    args.putInt("user_id", userId);
                }
                // Returns presentFragment's result, so a ChatActivity that refuses to open counts
                // as nothing opened.
                return presentFragment(new ChatActivity(args), false);
            }
        } else {
            Bundle share = ShareIntentHandler.parseIntent(intent);
            if (share != null) {
                return openSharePicker(share);
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true, false, false);
        UmengPushMessageHandler.handleMsg(this, intent);
    }

    private BaseFragment getTopFragment() {
        // null only before the first tab is shown, or after every screen has been removed.
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /** Shows tab's screen as the only one in the stack; the other screens close. */
    private void switchTab(int tab) {
        // Nothing happens for -1, or when the tab's screen is already the only one stacked, as
        // when the shown tab is tapped again. && binds tighter than ||.
        if (tab < 0 || fragmentsStack.size() == 1 && fragmentsStack.get(0) == tabFragments[tab]) {
            return;
        }
        BaseFragment fragment = tabFragments[tab];
        // Created on the first switch to the tab and reused afterwards. A failing constructor, or
        // an onFragmentCreate that returns false, leaves the current stack untouched.
        if (fragment == null) {
            try {
                fragment = (BaseFragment) TAB_FRAGMENTS[tab].newInstance();
            } catch (Exception e) {
                FileLog.e(e);
                return;
            }
            fragment.setParentActivity(this);
            if (!fragment.onFragmentCreate()) {
                // The parent is cleared so a refused fragment keeps no reference to the activity.
                fragment.setParentActivity(null);
                return;
            }
            tabFragments[tab] = fragment;
        }
        // The current top is paused and detached before the stack changes, because hideTop works
        // on getTopFragment.
        hideTop();
        // Emptied from the top down. Tab screens leave the stack but stay alive in tabFragments;
        // every other screen is destroyed.
        for (int a = fragmentsStack.size() - 1; a >= 0; a--) {
            BaseFragment old = fragmentsStack.remove(a);
            if (!isTabFragment(old)) {
                destroyFragment(old);
            }
        }
        // The stack now holds exactly this one fragment.
        fragmentsStack.add(fragment);
        showTop();
    }

    private boolean isTabFragment(BaseFragment fragment) {
        // Compares by identity, not by equals.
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
        // A finishing activity opens no new screens.
        if (fragment == null || isFinishing()) {
            return false;
        }
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentActivity(null);
            return false;
        }
        // Read before adding, so previous is the screen that was on top.
        BaseFragment previous = getTopFragment();
        hideTop();
        fragmentsStack.add(fragment);
        // remove(Object) takes out the first matching entry. previous is destroyed even if it is a
        // tab screen, and destroyFragment then clears its slot.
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
        // Only removing the top changes what is shown; a fragment below the top is dropped without
        // touching any views.
        boolean top = index == fragmentsStack.size() - 1;
        if (top) {
            hideTop();
        }
        fragmentsStack.remove(index);
        destroyFragment(fragment);
        // Removing the last screen closes the activity.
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
        // The top is paused only if it was resumed.
        if (resumed) {
            top.onPause();
        }
        // The keyboard of the leaving screen is hidden before its view is detached.
        AndroidUtilities.hideKeyboard(getCurrentFocus());
        container.removeAllViews();
    }

    private void showTop() {
        BaseFragment top = getTopFragment();
        // Every caller adds a fragment to the stack, or checks that it is not empty, before
        // calling this, so top is never null here.
        container.addView(top.getHostView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int tab = -1;
        // A tab is recognised only when the screen is alone in the stack and its class is exactly
        // a tab class; subclasses do not match.
        if (fragmentsStack.size() == 1) {
            for (int a = 0; a < TAB_FRAGMENTS.length; a++) {
                if (TAB_FRAGMENTS[a] == top.getClass()) {
                    tab = a;
                }
            }
        }
        // Example: presentFragment(new MineActivity(), true) over the single Contacts screen
        // leaves the new screen alone in the stack. Any cached Mine screen is then destroyed and
        // replaced by it.
        if (tab >= 0 && tabFragments[tab] != top) {
            // A tab's screen opened by another screen becomes that tab's screen.
            if (tabFragments[tab] != null) {
                destroyFragment(tabFragments[tab]);
            }
            tabFragments[tab] = top;
        }
        // The bar is visible exactly when a tab was recognised.
        onBottomTabVisibility(tab >= 0);
        if (tab >= 0) {
            showIndicator(TAB_IDS[tab]);
        }
        // The new top is resumed only while the activity is resumed; otherwise onResume does it
        // later.
        if (resumed) {
            top.onResume();
        }
    }

    private void destroyFragment(BaseFragment fragment) {
        // Clears any tab slot that holds this fragment, so switchTab never reuses a destroyed
        // screen.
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
        // Shown only over a single screen, only once at a time, and only while the stored isAgree
        // differs from ApplicationLoader.isAgree; a missing value reads as 0.
        if (fragmentsStack.size() != 1 || agreementDialog != null && agreementDialog.isShowing()
                || MessagesController.getGlobalMainSettings().getInt("isAgree", 0) == ApplicationLoader.isAgree) {
            return;
        }
        agreementDialog = new AgreementDialog(this);
        // The dialog's callback passes the document id that openAgreement expects.
        agreementDialog.setOnAgreeClickListener(this::openAgreement);
        agreementDialog.show();
    }

    /** Shows the terms of service (0) or the privacy policy (1); the dialog comes back after. */
    private void openAgreement(int id) {
        // No saved language means the Chinese assets, as elsewhere.
        boolean zh = "zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"));
        Bundle args = new Bundle();
        if (id == 0) {
            args.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
            args.putString("content", AndroidUtilities.getFromAssets(this, zh ? "userAgreement" : "userAgreement_en"));
        } else {
            args.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
            args.putString("content", AndroidUtilities.getFromAssets(this, zh ? "privacy" : "privacy_en"));
        }
        // Pushing this screen makes the stack two deep, so checkAgreement stays quiet. When it
        // closes, removeFragment shows the single screen again and calls checkAgreement.
        presentFragment(new AgreementActivity(args), false);
    }

    @Override
    public void onBottomTabVisibility(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showIndicator(int tabId) {
        // Only the matching tab ends up checked; every other tab is unchecked.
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
        // top.onBackPressed returning true lets the press through. A single remaining screen
        // finishes the activity rather than being removed, so tab screens are only destroyed in
        // onDestroy.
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
        // The lock is checked first; a locked app still resumes the top screen, but behind the
        // hidden container.
        checkPasscodeLock();
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag keeps a pause without a matching resume from pausing the top screen twice.
        if (resumed) {
            resumed = false;
            onPasscodePause();
            BaseFragment top = getTopFragment();
            if (top != null) {
                top.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(passcodeObserver, NotificationCenter.didSetPasscode);
        // Open dialogs are dismissed so no window outlives the activity.
        for (android.app.Dialog dialog : new android.app.Dialog[]{passcodeDialog, updateAppDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The stack is destroyed from the top. Stacked tab screens lose their slot there, so the
        // next loop only reaches tab screens that were not in the stack.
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
        // The update dialog may have started an activity or asked for a permission, so it gets the
        // result first, then the top screen does.
        if (updateAppDialog != null && updateAppDialog.isShowing()) {
            updateAppDialog.onActivityResult(requestCode, resultCode, data);
        }
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (updateAppDialog != null && updateAppDialog.isShowing()) {
            updateAppDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
        // Only a screen above the bottom one is saved. For example, with Contacts and a
        // ChatActivity stacked, ChatActivity's class name, its arguments and its own extras are
        // kept.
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
            // A saved screen with arguments needs a public Bundle constructor, and one without
            // needs a public no-argument constructor. Anything else throws, is logged, and leaves
            // just the tab screen.
            BaseFragment fragment = (BaseFragment) (args != null
                    ? cls.getConstructor(Bundle.class).newInstance(args)
                    : cls.getConstructor().newInstance());
            if (presentFragment(fragment, false)) {
                // The screen's own extras are restored only after it has accepted being created.
                fragment.restoreSelfArgs(state);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Starts the keep-alive service once the user is signed in; its notification shows the
     * user's avatar, which is loaded into the cache first.
     */
    private void startKeepAliveService() {
        int account = UserConfig.selectedAccount;
        TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
        // Stores the signed-in user in MessagesController before the service starts.
        MessagesController.getInstance(account).putUser(user, true);
        Intent service = new Intent(this, KeepAliveService.class);
        if (user != null && user.photo != null && user.photo.photo_small != null) {
            // With a small photo, the service starts only in the load callback, once the avatar
            // file is there; without one it starts at once.
            FileLoader.loadFile(user.photo.photo_small, file -> startService(service));
        } else {
            startService(service);
        }
    }

    // ---------------------------------------------------------------- passcode lock and app update

    private InputViewDialog passcodeDialog;
    private CancellationSignal fingerprintSignal;
    private UpdateAppDialog updateAppDialog;
    /** An update that came while the app was locked; offered once it is unlocked. */
    private TLRPC.TL_help_appUpdate pendingUpdate;
    /**
     * Re-applies the secure flag whenever a passcode is set or removed.
     */
    private final NotificationCenter.NotificationCenterDelegate passcodeObserver = (id, account, args) -> updateSecureFlag();

    /** With a passcode set, the screen is kept out of screenshots and the recent apps preview. */
    private void updateSecureFlag() {
        // An empty passcodeHash means no passcode is set.
        if (SharedConfig.passcodeHash.length() > 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private static int unixTime() {
        // Seconds since the epoch, as an int, the same unit as lastPauseTime and autoLockIn.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Notes when the app went to the background, for the auto-lock. */
    private void onPasscodePause() {
        // A pause time is recorded only when a passcode is set and the app is unlocked, so an app
        // that is already locked keeps no pause time.
        if (SharedConfig.passcodeHash.length() > 0 && !SharedConfig.appLocked) {
            SharedConfig.lastPauseTime = unixTime();
            SharedConfig.saveConfig();
        }
        // A running fingerprint scan is cancelled on pause; checkPasscodeLock starts a new one on
        // resume.
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
            fingerprintSignal = null;
        }
    }

    /**
     * Locks the app when it comes back after the auto-lock time (autoLockIn 0: never) and, while
     * it is locked, hides the screens and asks for the passcode.
     */
    private void checkPasscodeLock() {
        // container is null when onCreate left early for the guide, and then there is nothing to
        // hide.
        if (container == null || SharedConfig.passcodeHash.length() == 0) {
            return;
        }
        // Example: with autoLockIn 60 and a pause at t=1000, a resume at t=1075 locks because 75
        // >= 60, while a resume at t=1030 does not. A lastPauseTime of 0 never locks.
        if (!SharedConfig.appLocked && SharedConfig.autoLockIn != 0 && SharedConfig.lastPauseTime != 0
                && unixTime() - SharedConfig.lastPauseTime >= SharedConfig.autoLockIn) {
            SharedConfig.appLocked = true;
        }
        // Reset on every resume, so each pause is measured only once.
        SharedConfig.lastPauseTime = 0;
        SharedConfig.saveConfig();
        if (!SharedConfig.appLocked) {
            return;
        }
        // The views are hidden, not removed, so unlocking shows the same screen again.
        container.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        // Only one dialog at a time: a second resume while it is showing keeps the existing one.
        if (passcodeDialog == null || !passcodeDialog.isShowing()) {
            passcodeDialog = new InputViewDialog(this);
            passcodeDialog.show();
            passcodeDialog.setTitle(LocaleController.getString("InputPasswordLock", R.string.InputPasswordLock));
            passcodeDialog.setConfirmListener(new InputViewDialog.InputViewListener() {
                @Override
                public void onConfirmClick(String password) {
                    if (SharedConfig.passcodeRetryInMs > 0) {
                        // Rounded up, with a minimum of one second: 1500 ms shows 2 seconds and
                        // 200 ms shows 1.
                        int seconds = Math.max(1, (int) Math.ceil(SharedConfig.passcodeRetryInMs / 1000.0));
                        ToastUtil.show(LocaleController.formatString("TooManyTries", R.string.TooManyTries, LocaleController.formatPluralString("Seconds", seconds)));
                    } else if (!SharedConfig.checkPasscode(password)) {
                        // The failed try is counted in SharedConfig and the field is cleared for
                        // the next attempt.
                        SharedConfig.increaseBadPasscodeTries();
                        ToastUtil.show(LocaleController.getString("PasswordError", R.string.PasswordError));
                        passcodeDialog.clear();
                    } else {
                        unlock();
                    }
                }

                @Override
                public void onCancelClick() {
                    // Cancelling finishes the activity while the app stays locked.
                    finish();
                }
            });
        }
        FingerprintManagerCompat fingerprint = FingerprintManagerCompat.from(this);
        // A scan starts only if fingerprint unlock is enabled, no scan is already running, and the
        // device has a sensor with enrolled fingerprints.
        if (SharedConfig.useFingerprint && fingerprintSignal == null && fingerprint.isHardwareDetected() && fingerprint.hasEnrolledFingerprints()) {
            fingerprintSignal = new CancellationSignal();
            fingerprint.authenticate(null, 0, fingerprintSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // Cleared first so a later resume can start a new scan.
                    fingerprintSignal = null;
                    unlock();
                }
            }, null);
        }
    }

    private void unlock() {
        SharedConfig.badPasscodeTries = 0;
        SharedConfig.appLocked = false;
        SharedConfig.saveConfig();
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
            fingerprintSignal = null;
        }
        if (passcodeDialog != null) {
            passcodeDialog.dismiss();
            passcodeDialog = null;
        }
        container.setVisibility(View.VISIBLE);
        // The bar comes back only when a tab screen is alone in the stack, the same rule showTop
        // uses.
        bottomBar.setVisibility(fragmentsStack.size() == 1 && isTabFragment(getTopFragment()) ? View.VISIBLE : View.GONE);
        // An update that was held back while the app was locked is offered now.
        if (pendingUpdate != null) {
            showUpdate(pendingUpdate);
        }
    }

    /** Asks the backend for a newer version of the app, unless the user chose "later" in this run. */
    private void checkAppUpdate() {
        if (ApplicationLoader.isNoPrompt) {
            return;
        }
        TLRPC.TL_help_getAppUpdate req = new TLRPC.TL_help_getAppUpdate();
        try {
            // If the lookup fails, build keeps its default value and the request is still sent.
            req.build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            FileLog.e(e);
        }
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_help_appUpdate) {
                // The response arrives off the UI thread, so the dialog is shown from it; other
                // responses and errors are ignored.
                AndroidUtilities.runOnUIThread(() -> showUpdate((TLRPC.TL_help_appUpdate) response));
            }
        });
    }

    private void showUpdate(TLRPC.TL_help_appUpdate update) {
        // Does nothing while finishing, after the user chose "later", or while an update dialog is
        // already up.
        if (isFinishing() || ApplicationLoader.isNoPrompt || updateAppDialog != null && updateAppDialog.isShowing()) {
            return;
        }
        if (SharedConfig.appLocked) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        updateAppDialog = new UpdateAppDialog(this, update);
        // A ForceUpdate value other than 0 makes the dialog impossible to cancel with back or an
        // outside tap.
        updateAppDialog.setCancelable(update.ForceUpdate == 0);
        updateAppDialog.show();
    }

    /**
     * Lets the user pick a contact; the shared text and each shared file (see
     * {@link ShareIntentHandler#parseIntent}) are sent to that chat, which then opens.
     */
    private boolean openSharePicker(Bundle share) {
        Bundle args = new Bundle();
        args.putBoolean("onlyUsers", true);
        args.putBoolean("destroyAfterSelect", true);
        args.putString("selectAlertString", LocaleController.getString("ShareSendTo", R.string.ShareSendTo));
        NewContactsActivity picker = new NewContactsActivity(args);
        picker.setDelegate((user, param, activity) -> {
            SendMessagesHelper helper = SendMessagesHelper.getInstance(UserConfig.selectedAccount);
            // The shared text is sent first, then each file, all to the chosen user.
            helper.sendMessage(share.getString(Intent.EXTRA_TEXT), user.id);
            ArrayList<Parcelable> streams = share.getParcelableArrayList(Intent.EXTRA_STREAM);
            // A single-file share carries EXTRA_STREAM as one Parcelable instead of a list. It is
            // wrapped so one loop handles both cases; a null entry fails the instanceof check and
            // is skipped.
            if (streams == null) {
                streams = new ArrayList<>();
                streams.add(share.getParcelable(Intent.EXTRA_STREAM));
            }
            for (Parcelable stream : streams) {
                if (stream instanceof Uri) {
                    helper.sendDocument((Uri) stream, user.id);
                }
            }
            Bundle chatArgs = new Bundle();
            chatArgs.putInt("user_id", user.id);
            // The chat is pushed on top of the stack once everything has been sent.
            presentFragment(new ChatActivity(chatArgs), false);
        });
        // Returns whether the picker opened, which handleIntent passes back to its caller.
        return presentFragment(picker, false);
    }
}
