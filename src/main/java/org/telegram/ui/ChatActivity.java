/*
 * Runs one conversation screen, keyed by dialog_id, which is the user id or the negated chat id.
 * Messages come in through NotificationCenter: messagesDidLoaded brings older pages asked for by
 * loadMore, and didReceivedNewMessages brings new ones. Both edit the shared messages list, which
 * is held oldest first and read directly by the RecyclerView adapter. The fields loading,
 * endReached and jumpToId link paging, the scroll listener and jumps to a searched message;
 * resumed gates read marks and screenshot notices. Voice input runs through RecordAudioView
 * callbacks that drive a VoiceRecorder writing a WAV file, which sendVoice then sends.
 */
package org.telegram.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.screen.ScreenManager;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.ChatBotCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ChatEmptyView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecordAudioView;
import org.telegram.ui.Components.dialog.OpenRedPacketDialog;
import org.telegram.ui.Components.voip.VoIPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A chat with a user ("user_id") or a group ("chat_id"): the peer's name in the bar (tap: the
 * peer's profile), the messages (older ones load on scrolling up), text and voice input, and a
 * menu with the history search, quick find, a voice call, red packets and transfers.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, ScreenManager.OnScreenShotListener {

    /**
     * Id of the single action-bar menu item; id -1 from the same callback closes the screen.
     */
    private static final int MENU_MORE = 1;
    /**
     * Messages asked for per page. A shorter reply marks the start of history as reached, e.g. 30
     * messages for a request of 50 sets endReached.
     */
    private static final int PAGE_SIZE = 50;

    private TLRPC.User currentUser;
    private TLRPC.Chat currentChat;
    private int userId;
    private int chatId;
    /**
     * Positive user id for a private chat or negated chat id for a group, e.g. chat 42 gives -42.
     * It keys loading, drafts, read marks and sending.
     */
    private long dialog_id;

    /**
     * Oldest first: index 0 supplies the offset for the next older page, and new messages are
     * appended at the end. The adapter reads this list directly, so every change has to be
     * followed by a notify call.
     */
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    /**
     * Blocks a second page request until messagesDidLoaded answers the current one.
     */
    private boolean loading;
    /**
     * Once set, loadMore never asks for another page.
     */
    private boolean endReached;
    /**
     * Id of a message still to scroll to once more pages arrive, or 0 when none is pending.
     */
    private int jumpToId;
    /**
     * True from onResume to onPause; read marks and screenshot notices happen only while it is
     * set.
     */
    private boolean resumed;

    private LinearLayout contentView;
    private ChatBotCell botCell;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private ChatAdapter adapter;
    private ChatEmptyView emptyView;
    private EditText messageEdit;
    private TextView sendButton;
    private ImageView voiceButton;
    private RecordAudioView recordAudioView;
    /**
     * The current take, or null. It survives a stop so the take can be replayed and then sent or
     * discarded.
     */
    private VoiceRecorder recorder;
    /**
     * Playback of a take or of a message's audio URL; at most one exists at a time, because play
     * releases the previous one first.
     */
    private MediaPlayer player;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        chatId = arguments.getInt("chat_id", 0);
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // When both ids are given the chat id wins. With neither, false is returned and the
        // fragment is not opened.
        if (chatId != 0) {
            dialog_id = -chatId;
            currentChat = controller.getChat(chatId);
            if (currentChat == null) {
                // On a cache miss the chat is fetched in the background, and the title fills in
                // when it arrives.
                loadChat();
            }
        } else if (userId != 0) {
            dialog_id = userId;
            currentUser = controller.getUser(userId);
            if (currentUser == null) {
                loadUser();
            }
        } else {
            return false;
        }
        // Observers are added before the first loads start so their answers are not missed.
        // onFragmentDestroy removes the same six.
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.addObserver(this, NotificationCenter.messagesDidLoaded);
        center.addObserver(this, NotificationCenter.didReceivedNewMessages);
        center.addObserver(this, NotificationCenter.closeChats);
        center.addObserver(this, NotificationCenter.SearchHistoryMove);
        center.addObserver(this, NotificationCenter.updateInterfaces);
        center.addObserver(this, NotificationCenter.chatInfoDidLoaded);
        if (chatId != 0) {
            // The full group info comes back through chatInfoDidLoaded, which refreshes the title
            // and member count.
            MessagesController.getInstance(currentAccount).loadFullChat(chatId, classGuid, true);
        }
        // The first page is requested with offset 0 because the list is still empty.
        loadMore();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.removeObserver(this, NotificationCenter.messagesDidLoaded);
        center.removeObserver(this, NotificationCenter.didReceivedNewMessages);
        center.removeObserver(this, NotificationCenter.closeChats);
        center.removeObserver(this, NotificationCenter.SearchHistoryMove);
        center.removeObserver(this, NotificationCenter.updateInterfaces);
        center.removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        // An unfinished take is stopped and its file deleted, because nothing will send it after
        // the screen is gone.
        if (recorder != null) {
            recorder.stop();
            recorder.file.delete();
            recorder = null;
        }
        stopPlaying();
        super.onFragmentDestroy();
    }

    private void loadUser() {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
        input.user_id = userId;
        req.id.add(input);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // The reply is handled on the UI thread; an empty or different response is ignored and
            // the title stays unset.
            if (response instanceof TLRPC.Vector && !((TLRPC.Vector) response).objects.isEmpty()) {
                currentUser = (TLRPC.User) ((TLRPC.Vector) response).objects.get(0);
                MessagesController.getInstance(currentAccount).putUser(currentUser, false);
                updateTitle();
                // The bot panel needs the user, which may only be known now, so adding it is tried
                // again here.
                addBotCell();
            }
        }));
    }

    private void loadChat() {
        // The whole group list is requested and every group in it is cached; this chat is then
        // read from the cache. If it is not in the list, currentChat stays null.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.GroupContactsRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.GroupContactsResponse) {
                for (TLRPC.Chat chat : ((TLRPC.GroupContactsResponse) response).channels) {
                    MessagesController.getInstance(currentAccount).putChat(chat, false);
                }
                currentChat = MessagesController.getInstance(currentAccount).getChat(chatId);
                updateTitle();
            }
        }));
    }

    private void loadMore() {
        if (loading || endReached) {
            return;
        }
        loading = true;
        // The offset is the id of the oldest held message, or 0 for the first page, e.g. with
        // messages 812 to 900 held the offset is 812.
        int offset = messages.isEmpty() ? 0 : messages.get(0).getId();
        MessagesController.getInstance(currentAccount).loadMessages(dialog_id, offset, PAGE_SIZE, classGuid);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Lets the title text be replaced and clicked; the click below opens the peer's profile.
        actionBar.setAllowOverlayTitle(true);
        actionBar.createMenu().addItem(MENU_MORE, R.drawable.ic_ab_other_chats);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == MENU_MORE) {
                    showMenu();
                }
            }
        });
        actionBar.getTitleTextView().setOnClickListener(v -> openProfile());
        updateTitle();

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(0xfff1f1f1);
        File wallpaper = new File(ApplicationLoader.getFilesDirFixed(), "wallpaper.jpg");
        // A wallpaper.jpg in the app's files dir replaces the plain gray background with the
        // decoded picture.
        if (wallpaper.exists()) {
            frameLayout.setBackground(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(wallpaper.getAbsolutePath())));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // contentView must be set before addBotCell, which gives up while it is null; the panel
        // then goes in at index 0, above the list.
        contentView = content;
        addBotCell();

        FrameLayout listContainer = new FrameLayout(context);
        // Zero height with weight 1 lets the list take whatever height the bot panel and input bar
        // leave.
        content.addView(listContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));
        listView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        // Items stack from the bottom, so a short chat sits next to the input bar.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up (dy below zero) with one of the first three positions in view asks
                // for an older page. loadMore itself drops the call while a page is in flight or
                // history is exhausted.
                if (dy < 0 && layoutManager.findFirstVisibleItemPosition() <= 2) {
                    loadMore();
                }
            }
        });
        listContainer.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new ChatEmptyView(context);
        emptyView.setVisibility(View.GONE);
        listContainer.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundColor(0xffffffff);
        voiceButton = new ImageView(context);
        voiceButton.setScaleType(ImageView.ScaleType.CENTER);
        voiceButton.setImageResource(R.drawable.ic_chat_voice_chats);
        voiceButton.setContentDescription(LocaleController.getString("RecordVoice", R.string.RecordVoice));
        voiceButton.setOnClickListener(v -> toggleRecordPanel());
        inputBar.addView(voiceButton, LayoutHelper.createLinear(48, 48));
        messageEdit = new EditText(context);
        messageEdit.setHint(LocaleController.getString("TypeMessage", R.string.TypeMessage));
        messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageEdit.setMaxLines(4);
        // A saved draft for this dialog is restored into the input field; onPause saves it back.
        String draft = DataQuery.getInstance(currentAccount).getDraft(dialog_id);
        if (draft != null) {
            messageEdit.setText(draft);
        }
        inputBar.addView(messageEdit, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setTextColor(0xffffffff);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackgroundResource(R.drawable.shape_blue_radius4);
        sendButton.setOnClickListener(v -> sendText());
        LinearLayout.LayoutParams sendParams = LayoutHelper.createLinear(64, 36);
        // 8dp on both sides keeps the send button off the field and the screen edge.
        sendParams.leftMargin = sendParams.rightMargin = AndroidUtilities.dp(8);
        inputBar.addView(sendButton, sendParams);
        content.addView(inputBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        recordAudioView = new RecordAudioView(context);
        recordAudioView.setOrientation(LinearLayout.VERTICAL);
        // The record panel stays hidden until the voice button toggles it, and recordListener
        // handles its events.
        recordAudioView.setVisibility(View.GONE);
        recordAudioView.setListener(recordListener);
        content.addView(recordAudioView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Hides the empty hint while the first page is still loading.
        updateEmptyView();
        return fragmentView;
    }

    /** A bot's chat starts with its quick questions; a tapped one is sent. */
    private void addBotCell() {
        // Gives up before createView, when already added, while the user is unknown, or for anyone
        // who is not a bot. It is called from both createView and loadUser, so whichever finishes
        // later adds the panel.
        if (contentView == null || botCell != null || currentUser == null || !currentUser.bot) {
            return;
        }
        botCell = new ChatBotCell(contentView.getContext(), userId);
        // A tapped quick question is sent as an ordinary text message to this dialog.
        botCell.setDelegate(text -> SendMessagesHelper.getInstance(currentAccount).sendMessage(text, dialog_id));
        contentView.addView(botCell, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    private void updateTitle() {
        // Called from load callbacks that can arrive before createView, when there is no action
        // bar yet.
        if (actionBar == null) {
            return;
        }
        if (currentChat != null) {
            // A group shows its member count when known, e.g. "Team(12)"; with a count of 0 only
            // the title is shown.
            actionBar.setTitle(currentChat.title + (currentChat.participants_count > 0 ? "(" + currentChat.participants_count + ")" : ""));
        } else if (currentUser != null) {
            actionBar.setTitle(UserObject.getUserName(currentUser));
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The hint shows only once loading has ended with nothing, so it does not flash during
            // the first load.
            emptyView.setVisibility(messages.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        }
    }

    private void sendText() {
        String text = messageEdit.getText().toString();
        // Blank or whitespace-only input is not sent, and the field keeps its content.
        if (text.trim().length() == 0) {
            return;
        }
        SendMessagesHelper.getInstance(currentAccount).sendMessage(text, dialog_id);
        messageEdit.setText("");
        // A sent text clears the saved draft, so a later onPause saves the emptied field again.
        DataQuery.getInstance(currentAccount).saveDraft(dialog_id, null);
    }

    /** The bar's title opens the peer's profile. */
    private void openProfile() {
        Bundle args = new Bundle();
        if (currentChat != null) {
            args.putInt("chat_id", chatId);
            org.telegram.ui.profile.GroupProfileActivity profile = new org.telegram.ui.profile.GroupProfileActivity(args);
            // The group profile gets the cached full info, which loadFullChat requested when the
            // screen was created.
            profile.setChatInfo(MessagesController.getInstance(currentAccount).getChatFull(chatId));
            presentFragment(profile);
        } else if (currentUser != null) {
            args.putInt("user_id", userId);
            // The user profile also gets the dialog id for its own use.
            args.putLong("dialog_id", dialog_id);
            presentFragment(new org.telegram.ui.profile.NewProfileActivity(args));
        }
    }

    private void showMenu() {
        if (getParentActivity() == null) {
            return;
        }
        // items and actions are parallel lists, and a tapped row's index picks the action at the
        // same index. Every entry must therefore be added to both lists in the same order.
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        items.add(LocaleController.getString("SearchChatHistory", R.string.SearchChatHistory));
        actions.add(() -> {
            Bundle args = new Bundle();
            args.putLong("dialog_id", dialog_id);
            presentFragment(new SearchHistoryActivity(args));
        });
        // Quick find and voice calls are offered only in one-to-one chats.
        if (currentUser != null) {
            items.add(LocaleController.getString("QuickFind", R.string.QuickFind));
            actions.add(() -> {
                Bundle args = new Bundle();
                args.putInt("type", 0);
                args.putInt("user_id", userId);
                presentFragment(new QuickFindActivity(args));
            });
            items.add(LocaleController.getString("VoiceCall", R.string.VoiceCall));
            actions.add(() -> VoIPHelper.startCall(currentUser, getParentActivity(), MessagesController.getInstance(currentAccount).getUserFull(userId)));
        }
        items.add(LocaleController.getString("ChatLocation", R.string.ChatLocation));
        actions.add(() -> {
            GDLocationActivity fragment = new GDLocationActivity(0);
            fragment.setDelegate(location -> SendMessagesHelper.getInstance(currentAccount).sendLocation(location, dialog_id));
            presentFragment(fragment);
        });
        // Both lists are handed over, so anything added there must keep them aligned.
        ChatWalletHelper.addMenuItems(this, userId, chatId, items, actions);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(items.toArray(new CharSequence[0]), (dialog, which) -> actions.get(which).run());
        showDialog(builder.create());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Marks messages that were already loaded as read when the screen becomes visible.
        markRead();
        ScreenManager.addScreenShotListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        ScreenManager.removeScreenShotListener(this);
        if (messageEdit != null) {
            // The field's content is saved as this dialog's draft every time the screen is left,
            // and createView restores it.
            DataQuery.getInstance(currentAccount).saveDraft(dialog_id, messageEdit.getText());
        }
    }

    private void markRead() {
        // Scans from the newest end for the newest incoming message and marks the dialog read up
        // to its id. With no incoming messages, nothing is sent.
        for (int a = messages.size() - 1; a >= 0; a--) {
            if (!messages.get(a).isOut()) {
                MessagesController.getInstance(currentAccount).markDialogAsRead(dialog_id, messages.get(a).getId());
                return;
            }
        }
    }

    /** A screenshot of this chat is told to the peer; in a group only when its rights ask for it. */
    @Override
    public void onShot(String imagePath) {
        // The callback is moved onto the UI thread before resumed is read and the notice is sent.
        AndroidUtilities.runOnUIThread(() -> {
            if (!resumed) {
                return;
            }
            if (chatId != 0) {
                TLRPC.TL_ChatBannedRights rights = MessagesController.getInstance(currentAccount).getChatBannedRights(chatId);
                // In a group the notice is sent only if the group's rights exist and have
                // screenShot set; in a one-to-one chat it is always sent.
                if (rights == null || !rights.screenShot) {
                    return;
                }
            }
            SendMessagesHelper.getInstance(currentAccount).sendScreenshotMessage(dialog_id);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoaded) {
            // Loads for other dialogs, or for another screen with a different classGuid, are
            // ignored.
            if ((Long) args[0] != dialog_id || (Integer) args[2] != classGuid) {
                return;
            }
            loading = false;
            ArrayList<MessageObject> loaded = (ArrayList<MessageObject>) args[1];
            if (loaded.size() < PAGE_SIZE) {
                // A short page means history is exhausted; a full page may still be followed by
                // more.
                endReached = true;
            }
            // Only messages older than the oldest held one are kept, which drops any overlap with
            // what is shown; with an empty list every message passes.
            int oldestId = messages.isEmpty() ? Integer.MAX_VALUE : messages.get(0).getId();
            int added = 0;
            for (MessageObject object : loaded) {
                if (object.getId() < oldestId) {
                    // Each kept message goes to index 0, so a page given newest first, e.g. 100,
                    // 99, 98, ends up as 98, 99, 100 ahead of the held ones.
                    messages.add(0, object);
                    added++;
                }
            }
            if (adapter != null) {
                // The new rows are all at the front, so a range insert keeps the rest of the list
                // in place.
                adapter.notifyItemRangeInserted(0, added);
            }
            updateEmptyView();
            if (jumpToId != 0) {
                // A jump waiting for older pages is retried now that another page is in.
                scrollToMessage(jumpToId);
            }
            if (resumed) {
                markRead();
            }
        } else if (id == NotificationCenter.didReceivedNewMessages) {
            if ((Long) args[0] != dialog_id) {
                return;
            }
            for (MessageObject object : (ArrayList<MessageObject>) args[1]) {
                // New messages already held are skipped by id, so a repeated delivery does not
                // show twice.
                if (indexOf(object.getId()) < 0) {
                    messages.add(object);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Jumps to the newest message after each delivery of new messages.
                listView.scrollToPosition(messages.size() - 1);
            }
            updateEmptyView();
            if (resumed) {
                markRead();
            }
        } else if (id == NotificationCenter.chatInfoDidLoaded) {
            TLRPC.ChatFull info = (TLRPC.ChatFull) args[0];
            // Reacts only to info for this chat; for a one-to-one chat chatId is 0 and the branch
            // does nothing.
            if (info.id == chatId) {
                currentChat = MessagesController.getInstance(currentAccount).getChat(chatId);
                updateTitle();
            }
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.SearchHistoryMove) {
            // Sent by the history search; args[0] is the message id to show.
            scrollToMessage((Integer) args[0]);
        } else if (id == NotificationCenter.updateInterfaces) {
            // For a group, a name or member change refreshes the title from the cache.
            if (chatId != 0 && ((Integer) args[0] & (MessagesController.UPDATE_MASK_CHAT_NAME | MessagesController.UPDATE_MASK_CHAT_MEMBERS)) != 0) {
                currentChat = MessagesController.getInstance(currentAccount).getChat(chatId);
                updateTitle();
            }
            // A read-mark change redraws every cell so the read labels of own messages update.
            if (adapter != null && ((Integer) args[0] & MessagesController.UPDATE_MASK_READ_DIALOG_MESSAGE) != 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private int indexOf(int messageId) {
        // The search runs from the newest end, where new and recent messages sit.
        for (int a = messages.size() - 1; a >= 0; a--) {
            if (messages.get(a).getId() == messageId) {
                return a;
            }
        }
        return -1;
    }

    /** Shows the message with the id; older pages are loaded until it is found. */
    private void scrollToMessage(int messageId) {
        int index = indexOf(messageId);
        if (index >= 0) {
            jumpToId = 0;
            if (layoutManager != null) {
                // The found message is placed 48dp below the top of the list.
                layoutManager.scrollToPositionWithOffset(index, AndroidUtilities.dp(48));
            }
            return;
        }
        // Gives up when history is exhausted, or when the oldest held message is already older
        // than the target, since paging further back cannot reach it.
        if (endReached || !messages.isEmpty() && messages.get(0).getId() < messageId) {
            jumpToId = 0;
            return;
        }
        // The target is remembered and retried from messagesDidLoaded after each page. If a load
        // is already running, loadMore returns and that reply triggers the retry.
        jumpToId = messageId;
        loadMore();
    }

    // ---------------------------------------------------------------- voice messages

    private void toggleRecordPanel() {
        boolean show = recordAudioView.getVisibility() != View.VISIBLE;
        // From API 23 the microphone permission is asked at runtime. Without it the panel stays
        // closed, and the user taps again after granting.
        if (show && Build.VERSION.SDK_INT >= 23 && getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
            return;
        }
        recordAudioView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The keyboard is hidden so it does not cover the record panel.
        AndroidUtilities.hideKeyboard(messageEdit);
    }

    private final RecordAudioView.RecordViewListener recordListener = new RecordAudioView.RecordViewListener() {
        @Override
        public boolean didRecordViewBeginRecord() {
            // Playback stops first so the microphone does not pick up the speaker.
            stopPlaying();
            // Each take gets its own file in the cache dir, named after the boot-relative clock.
            recorder = new VoiceRecorder(new File(ApplicationLoader.applicationContext.getCacheDir(), "voice_" + SystemClock.elapsedRealtime() + ".wav"));
            if (!recorder.start()) {
                // When the recorder cannot start, the panel is told so by the false return and no
                // recorder is kept.
                recorder = null;
                return false;
            }
            recordAudioView.showRecordStatus(true);
            // Starts the 200ms loop that updates the timer and the level animation.
            updateRecordTime.run();
            return true;
        }

        @Override
        public void didRecordViewCancelRecord() {
            if (recorder != null) {
                recorder.stop();
                // A cancelled take's file is deleted, and the recorder is dropped.
                recorder.file.delete();
                recorder = null;
            }
            recordAudioView.showRecordStatus(false);
            recordAudioView.setTimeGone();
        }

        @Override
        public void didRecordViewEndRecord(int type) {
            if (recorder == null) {
                return;
            }
            VoiceRecorder done = recorder;
            // The recorder is detached before it is stopped, so a later cancel or gone event
            // cannot delete the file being sent.
            recorder = null;
            done.stop();
            stopPlaying();
            // Rounded to whole seconds with a minimum of one, e.g. 400 ms gives 1 and 2600 ms
            // gives 3.
            int seconds = Math.max(1, Math.round(done.durationMs / 1000f));
            SendMessagesHelper.getInstance(currentAccount).sendVoice(done.file, seconds, dialog_id);
        }

        @Override
        public void didRecordViewLockRecord() {
            recordAudioView.setRecordLock(true);
        }

        @Override
        public void didRecordViewStopRecord() {
            if (recorder != null) {
                // The recorder and its file are kept, so the take can be played back and then sent
                // or cancelled.
                recorder.stop();
            }
        }

        @Override
        public void didRecordGone() {
            // Hiding the panel also discards any take in progress or waiting to be sent.
            didRecordViewCancelRecord();
            recordAudioView.setVisibility(View.GONE);
        }

        @Override
        public void didRecordViewPlayRecord() {
            // Acts as a toggle: a second tap stops playback, and otherwise the current take is
            // played from its file.
            if (player != null) {
                stopPlaying();
            } else if (recorder != null) {
                play(recorder.file.getAbsolutePath());
            }
        }
    };

    private final Runnable updateRecordTime = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once the take is stopped or dropped.
            if (recorder == null || !recorder.recording) {
                return;
            }
            long seconds = recorder.elapsed() / 1000;
            // Shown as minutes and two-digit seconds, e.g. 75 s gives 1:15.
            recordAudioView.setRecordTime(String.format("%d:%02d", seconds / 60, seconds % 60));
            recordAudioView.setAnimation(recorder.level);
            // Posts itself again every 200ms while recording goes on.
            AndroidUtilities.runOnUIThread(this, 200);
        }
    };

    private void play(String source) {
        // Any earlier player is released, so only one plays at a time.
        stopPlaying();
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnCompletionListener(mp -> stopPlaying());
            // The player prepares asynchronously and starts once ready; completion releases it
            // through stopPlaying.
            player.setOnPreparedListener(mp -> mp.start());
            player.prepareAsync();
        } catch (Exception e) {
            FileLog.e(e);
            // A failed setup also releases the half-built player.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Cleared even if release throws, so a new player can be made later.
            player = null;
        }
    }

    /**
     * Records the microphone (16 kHz mono PCM) into a WAV file on a thread of its own; level is
     * the last loudness (0..100) for the record button's animation.
     */
    private static class VoiceRecorder {
        /**
         * Samples per second; with 16-bit mono that is 32000 bytes per second.
         */
        private static final int RATE = 16000;
        final File file;
        /**
         * Both fields are written by one thread and read by the other, so they are volatile.
         */
        volatile boolean recording;
        volatile double level;
        /**
         * Set by stop; elapsed returns it once recording has ended.
         */
        long durationMs;
        private long startTime;
        private AudioRecord audioRecord;
        private Thread thread;

        VoiceRecorder(File file) {
            this.file = file;
        }

        long elapsed() {
            return recording ? SystemClock.elapsedRealtime() - startTime : durationMs;
        }

        boolean start() {
            try {
                // The buffer uses the platform's minimum size, but never less than 4096 bytes.
                int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                audioRecord.startRecording();
                FileOutputStream out = new FileOutputStream(file);
                // 44 zero bytes reserve room for the WAV header, which stop writes once the data
                // size is known.
                out.write(new byte[44]);
                // Set before the thread starts, so its loop runs from the first pass.
                recording = true;
                startTime = SystemClock.elapsedRealtime();
                thread = new Thread(() -> {
                    byte[] buffer = new byte[size];
                    try {
                        long written = 0;
                        while (recording) {
                            // Bytes due so far are elapsed ms × 16000 × 2 / 1000, e.g. 16000 after
                            // 500 ms. While the written count is at or above that, the thread
                            // sleeps 10ms instead of reading.
                            if (written >= (SystemClock.elapsedRealtime() - startTime) * RATE * 2 / 1000) {
                                Thread.sleep(10);
                                continue;
                            }
                            int read = audioRecord.read(buffer, 0, buffer.length);
                            // A negative read result counts as zero bytes and writes nothing.
                            written += Math.max(read, 0);
                            if (read > 0) {
                                out.write(buffer, 0, read);
                                long sum = 0;
                                for (int i = 0; i + 1 < read; i += 2) {
                                    // Each sample is two little-endian bytes, the low byte
                                    // unsigned and the high byte signed.
                                    int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                                    sum += (long) sample * sample;
                                }
                                // Root mean square over the samples in this read; the divisor is
                                // at least 1, so an empty read cannot divide by zero.
                                double rms = Math.sqrt(sum / Math.max(1.0, read / 2.0));
                                // Level in decibels, e.g. an rms of 1000 gives 60; an rms of 1 or
                                // less gives 0, and the result never exceeds 100.
                                level = rms <= 1 ? 0 : Math.min(100, 20 * Math.log10(rms));
                            }
                        }
                        // The stream is closed when the loop ends, after stop clears recording.
                        out.close();
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }, "voiceRecorder");
                thread.start();
                return true;
            } catch (Exception e) {
                FileLog.e(e);
                return false;
            }
        }

        /** Stops recording and completes the WAV header. */
        void stop() {
            // Only the first call after start does anything, so stopping twice is harmless.
            if (!recording) {
                return;
            }
            recording = false;
            // The duration is fixed here, and from now on elapsed returns it instead of the live
            // clock.
            durationMs = SystemClock.elapsedRealtime() - startTime;
            try {
                // Waits up to 2 s for the thread to finish writing before the microphone is
                // released and the header is written.
                thread.join(2000);
                audioRecord.stop();
                audioRecord.release();
                writeWavHeader(file);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

        private static void writeWavHeader(File file) throws Exception {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Data size is the file length minus the 44 reserved bytes, e.g. 2 s of audio
                // gives 64000 bytes.
                int dataSize = (int) raf.length() - 44;
                raf.seek(0);
                raf.writeBytes("RIFF");
                // RandomAccessFile writes big-endian, and WAV fields are little-endian, hence the
                // reverseBytes calls. The RIFF size is 36 plus the data size, e.g. 64036.
                raf.writeInt(Integer.reverseBytes(36 + dataSize));
                raf.writeBytes("WAVEfmt ");
                raf.writeInt(Integer.reverseBytes(16));
                // Format 1 (PCM) followed by one channel.
                raf.writeShort(Short.reverseBytes((short) 1));
                raf.writeShort(Short.reverseBytes((short) 1));
                raf.writeInt(Integer.reverseBytes(RATE));
                // Byte rate of 32000 per second, 2-byte frames and 16 bits per sample, matching
                // the recording setup.
                raf.writeInt(Integer.reverseBytes(RATE * 2));
                raf.writeShort(Short.reverseBytes((short) 2));
                raf.writeShort(Short.reverseBytes((short) 16));
                raf.writeBytes("data");
                // The data chunk size ends the 44-byte header.
                raf.writeInt(Integer.reverseBytes(dataSize));
            }
        }
    }

    // ---------------------------------------------------------------- messages list

    private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Service messages get a plain centred text; every other type uses MessageCell.
         */
        private static final int TYPE_SERVICE = 0;
        private static final int TYPE_MESSAGE = 1;

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).type == MessageObject.TYPE_SERVICE ? TYPE_SERVICE : TYPE_MESSAGE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view;
            // The service row is a gray centred label with no avatar or bubble.
            if (viewType == TYPE_SERVICE) {
                TextView text = new TextView(context);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setTextColor(0xff999999);
                text.setGravity(Gravity.CENTER);
                text.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(6), AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                view = text;
            } else {
                view = new MessageCell(context);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The position indexes the shared oldest-first list directly.
            MessageObject messageObject = messages.get(position);
            // The cell's type follows from the view type chosen in getItemViewType.
            if (holder.itemView instanceof MessageCell) {
                ((MessageCell) holder.itemView).setMessage(messageObject);
            } else {
                ((TextView) holder.itemView).setText(messageObject.messageText);
            }
        }
    }

    /** One message: the sender's avatar (and name in a group), the bubble, and for own messages whether it was read. */
    private class MessageCell extends LinearLayout {

        private final BackupImageView avatar;
        private final TextView nameText;
        private final TextView bubble;
        private final BackupImageView photo;
        private final TextView statusText;
        private final LinearLayout column;
        private MessageObject messageObject;

        MessageCell(Context context) {
            super(context);
            setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
            avatar = new BackupImageView(context);
            avatar.setRoundRadius(AndroidUtilities.dp(4));
            addView(avatar, LayoutHelper.createLinear(40, 40));
            column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            addView(column, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            nameText = new TextView(context);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameText.setTextColor(0xff999999);
            column.addView(nameText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            bubble = new TextView(context);
            // The bubble uses the user's chosen chat font size.
            bubble.setTextSize(SharedConfig.fontSize);
            bubble.setMaxWidth(AndroidUtilities.dp(240));
            bubble.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(8), AndroidUtilities.dp(10), AndroidUtilities.dp(8));
            // The click reads messageObject when tapped, so a recycled cell acts on the message it
            // now shows.
            bubble.setOnClickListener(v -> onMessageClick(messageObject));
            column.addView(bubble, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            photo = new BackupImageView(context);
            photo.setRoundRadius(AndroidUtilities.dp(4));
            // The photo click passes the view itself, so the viewer can take its image and
            // position.
            photo.setOnClickListener(v -> openPhoto(messageObject, photo));
            column.addView(photo, LayoutHelper.createLinear(160, 160));
            statusText = new TextView(context);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusText.setTextColor(0xff999999);
            column.addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT));
        }

        void setMessage(MessageObject object) {
            messageObject = object;
            boolean out = object.isOut();
            // For own messages the row is laid out right to left, which moves the avatar to the
            // right. The column is reset to left to right so its contents are not mirrored.
            setGravity(out ? Gravity.RIGHT : Gravity.LEFT);
            setLayoutDirection(out ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            column.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            TLRPC.User from = MessagesController.getInstance(currentAccount).getUser(object.getFromId());
            // A sender missing from the cache still gets a placeholder avatar.
            AvatarDrawable avatarDrawable = new AvatarDrawable(from, false);
            avatar.setImage(from != null && from.photo != null ? from.photo.photo_small : null, "50_50", avatarDrawable);
            // Sender names show only in groups, and only above other people's messages.
            nameText.setVisibility(chatId != 0 && !out ? VISIBLE : GONE);
            nameText.setText(UserObject.getUserName(from));
            // Photos and videos show a 160dp thumbnail instead of the bubble.
            boolean isPhoto = object.type == MessageObject.TYPE_PHOTO || object.type == MessageObject.TYPE_VIDEO;
            photo.setVisibility(isPhoto ? VISIBLE : GONE);
            bubble.setVisibility(isPhoto ? GONE : VISIBLE);
            // Cells are reused, so the link mask and text colour set for an earlier message are
            // reset before each bind.
            bubble.setAutoLinkMask(0);
            bubble.setTextColor(0xff131313);
            if (isPhoto) {
                // The first size in photoThumbs is used as the small preview; openPhoto uses the
                // last one.
                TLRPC.PhotoSize size = object.photoThumbs == null || object.photoThumbs.isEmpty() ? null : object.photoThumbs.get(0);
                photo.setImage(size != null ? size.location : null, "160_160", (android.graphics.drawable.Drawable) null);
            } else if (object.type == MessageObject.TYPE_RED_PACKET) {
                bubble.setBackgroundColor(0xfffa9d3b);
                bubble.setTextColor(0xffffffff);
                bubble.setText(object.messageText);
            } else if (object.type == MessageObject.TYPE_TRANSFER) {
                TLRPC.TL_messageMediaTransfer transfer = (TLRPC.TL_messageMediaTransfer) object.messageOwner.media;
                bubble.setBackgroundColor(0xfffa9d3b);
                bubble.setTextColor(0xffffffff);
                // The amount is stored in hundredths and shown with two decimals, e.g. 1250 gives
                // 12.50.
                bubble.setText(object.messageText + " " + String.format("%.2f", transfer.amount / 100.0));
            } else if (object.type == MessageObject.TYPE_VOICE) {
                bubble.setBackgroundColor(out ? 0xff9eea6a : 0xffffffff);
                // Voice messages append their duration in seconds, e.g. 7''.
                bubble.setText(object.messageText + " " + object.getDuration() + "''");
            } else {
                bubble.setBackgroundColor(out ? 0xff9eea6a : 0xffffffff);
                bubble.setText(object.messageText);
                if (object.type == MessageObject.TYPE_TEXT) {
                    // An auto-link mask applies only to text set after it, so the text is set once
                    // more.
                    bubble.setAutoLinkMask(Linkify.WEB_URLS);
                    bubble.setText(object.messageText);
                }
            }
            // Read labels are shown only for own messages in one-to-one chats.
            if (out && chatId == 0) {
                Integer readMax = MessagesController.getInstance(currentAccount).dialogs_read_outbox_max.get(dialog_id);
                statusText.setVisibility(VISIBLE);
                // Read when the dialog's outbox read mark is at or beyond the message id, e.g. a
                // read mark of 120 covers message 118; with no mark the message counts as unread.
                statusText.setText(readMax != null && readMax >= object.getId()
                        ? LocaleController.getString("MessageRead", R.string.MessageRead) : LocaleController.getString("MessageUnread", R.string.MessageUnread));
            } else {
                statusText.setVisibility(GONE);
            }
        }
    }

    private void onMessageClick(MessageObject messageObject) {
        // A cell clicked before its first bind has no message.
        if (messageObject == null) {
            return;
        }
        // The wallet helper gets the first chance, and a true return means it handled the tap.
        if (ChatWalletHelper.openMessage(this, messageObject)) {
            return;
        }
        if (messageObject.type == MessageObject.TYPE_RED_PACKET) {
            openRedPacket(messageObject);
        } else if (messageObject.type == MessageObject.TYPE_TRANSFER) {
            Bundle args = new Bundle();
            args.putInt("flowing_id", ((TLRPC.TL_messageMediaTransfer) messageObject.messageOwner.media).flowing_id);
            args.putString("name", UserObject.getUserName(currentUser));
            presentFragment(new TransferDetailActivity(args));
        } else if (messageObject.type == MessageObject.TYPE_LOCATION) {
            GDLocationActivity fragment = new GDLocationActivity(1);
            fragment.setMessageObject(messageObject);
            presentFragment(fragment);
        }
        // This is a separate check, so voice and music messages play their document URL when they
        // have one.
        if (messageObject.type == MessageObject.TYPE_VOICE || messageObject.type == MessageObject.TYPE_MUSIC) {
            TLRPC.Document document = messageObject.getDocument();
            if (document != null && !TextUtils.isEmpty(document.url)) {
                play(document.url);
            }
        }
    }

    /**
     * A red packet: its details when the account took a share already (or sent it in a one-to-one
     * chat), else the dialog to grab a share, which tells when none is left or it expired.
     */
    private void openRedPacket(MessageObject messageObject) {
        // The red packet's media carries the flowing id used by both the state and the open
        // requests.
        int flowingId = ((TLRPC.TL_messageMediaRedPacket) messageObject.messageOwner.media).flowing_id;
        TLRPC.TL_walletGetFlowingPackStateReq req = new TLRPC.TL_walletGetFlowingPackStateReq();
        req.flowing_id = flowingId;
        req.flowing_type = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Other responses are ignored, as are replies that arrive after the activity is gone.
            if (!(response instanceof TLRPC.TL_walletGetFlowingStateResp) || getParentActivity() == null) {
                return;
            }
            TLRPC.TL_walletGetFlowingStateResp state = (TLRPC.TL_walletGetFlowingStateResp) response;
            int self = UserConfig.getInstance(currentAccount).getClientUserId();
            boolean taken = false;
            for (TLRPC.TL_walletFlowingReceiver receiver : state.receivers) {
                // Every receiver is checked for the current account's id.
                taken |= receiver.user != null && receiver.user.id == self;
            }
            // Someone who already took a share, or who sent the packet in a one-to-one chat, goes
            // straight to the details.
            if (taken || chatId == 0 && messageObject.isOut()) {
                openRedPacketDetail(flowingId);
                return;
            }
            OpenRedPacketDialog dialog = new OpenRedPacketDialog(getParentActivity(), messageObject.getFromId());
            showDialog(dialog);
            // State 1 takes the setComplete path and 3 the setOverTime path; any other state shows
            // the server's remark.
            if (state.state == 1) {
                dialog.setComplete();
            } else if (state.state == 3) {
                dialog.setOverTime();
            } else {
                dialog.setTvMsg(state.remark);
            }
            dialog.setDetailClick(v -> {
                dialog.dismiss();
                openRedPacketDetail(flowingId);
            });
            dialog.setOpenClick(v -> {
                TLRPC.TL_walletOpenFlowingPackReq open = new TLRPC.TL_walletOpenFlowingPackReq();
                open.flowing_id = flowingId;
                open.flowing_type = 1;
                ConnectionsManager.getInstance(currentAccount).sendRequest(open, (result, openError) -> AndroidUtilities.runOnUIThread(() -> {
                    // A true result means a share was taken, so the details open in place of the
                    // dialog.
                    if (result instanceof TLRPC.TL_boolTrue) {
                        dialog.dismiss();
                        openRedPacketDetail(flowingId);
                    } else if (openError == null) {
                        dialog.setComplete();
                    }
                }));
            });
        }));
    }

    private void openRedPacketDetail(int flowingId) {
        Bundle args = new Bundle();
        args.putInt("flowing_id", flowingId);
        presentFragment(new RedPacketDetailActivity(args));
    }

    private void openPhoto(MessageObject messageObject, BackupImageView view) {
        if (messageObject == null || messageObject.photoThumbs == null || messageObject.photoThumbs.isEmpty()) {
            return;
        }
        // The last entry in photoThumbs is opened as the full picture.
        TLRPC.PhotoSize big = messageObject.photoThumbs.get(messageObject.photoThumbs.size() - 1);
        PhotoViewer.getInstance().setParentActivity(getParentActivity());
        PhotoViewer.getInstance().openPhoto(big.location, new PhotoViewer.EmptyPhotoViewerProvider() {
            @Override
            public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject object, TLRPC.FileLocation fileLocation, int index) {
                PhotoViewer.PlaceProviderObject place = new PhotoViewer.PlaceProviderObject();
                // Gives the viewer the cell's image, position and current bitmap for its opening
                // animation.
                place.imageReceiver = view.getImageReceiver();
                place.parentView = view;
                place.thumb = place.imageReceiver.getBitmapSafe();
                place.dialogId = dialog_id;
                return place;
            }
        });
    }
}
