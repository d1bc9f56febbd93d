/*
 * Searches the text of locally stored messages in one dialog and lists the matches, with shortcuts
 * to media categories while the search field is empty. Each edit of the keyword field goes to the
 * text watcher. A non-empty keyword runs queryHistory, which rebuilds the shared messages list and
 * then either shows it through adapter() or shows the no-result view. An empty keyword brings back
 * the shortcut view, whose five entries open MediaActivity at a tab index. Tapping a result posts
 * SearchHistoryMove with that message's id and closes the screen. initView, run from createView,
 * must set dialogId and the views before the watcher can fire.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLiteException;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.L;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.SearchHistoryAdapter;
import org.telegram.ui.Components.LayoutHelper;

public class SearchHistoryActivity extends BaseFragment implements View.OnClickListener {

    private TextView cancel;
    private EditText keyWord;
    private ImageView delete;
    private View displayView, nothing;
    private TextView pic_video, file, link, music, voice;
    private TextView keyword_nothing;
    private RecyclerView historyList;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * The one result list: queryHistory clears and refills it, the adapter is built on this same
     * object, and onItemClickListener reads positions from it.
     */
    private ArrayList<MessageObject> messages = new ArrayList<>();

    private int user_id;
    /**
     * Comes from the "dialog_id" argument; it filters search results and is passed on to
     * MediaActivity.
     */
    private long dialogId;

    public SearchHistoryActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_search_history, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void adapter() {
        // Does nothing unless the list is visible and the fragment is attached; queryHistory makes
        // the list visible just before it calls this.
        if (historyList.getVisibility() != View.VISIBLE || getParentActivity() == null) {
            return;
        }
        String key = keyWord.getText().toString().trim();
        // The adapter and layout manager are set up once, on the first match; later searches only
        // swap the highlight keyword and refresh the same list.
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter(messages, getParentActivity(), key, currentAccount);
            searchHistoryAdapter.setOnItemClickListener(onItemClickListener);
            historyList.setLayoutManager(new LinearLayoutManager(getParentActivity()));
            historyList.setItemAnimator(new DefaultItemAnimator());
            historyList.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.setKeyword(key);
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }


    private void initView(View view) {
        dialogId = getArguments().getLong("dialog_id");
        cancel = (TextView) view.findViewById(R.id.cancel);
        keyWord = (EditText) view.findViewById(R.id.keyWord);
        delete = (ImageView) view.findViewById(R.id.delete);
        displayView = view.findViewById(R.id.display);
        nothing = view.findViewById(R.id.no_result);
        historyList = view.findViewById(R.id.history_list);
        keyword_nothing = view.findViewById(R.id.keyword_nothing);
        pic_video = view.findViewById(R.id.pic_video);
        file = view.findViewById(R.id.file);
        link = view.findViewById(R.id.link);
        music = view.findViewById(R.id.music);
        voice = view.findViewById(R.id.voice);
        pic_video.setOnClickListener(this);
        file.setOnClickListener(this);
        link.setOnClickListener(this);
        music.setOnClickListener(this);
        voice.setOnClickListener(this);

        cancel.setOnClickListener(v -> finishFragment());
        // setText("") also triggers the watcher's empty branch; the visibility calls here give the
        // same end state.
        delete.setOnClickListener(v -> {
            keyWord.setText("");
            nothing.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            displayView.setVisibility(View.VISIBLE);
        });

        keyWord.addTextChangedListener(textWatcher);
    }

    // Scans all stored messages for text matches within the current dialog
    private void queryHistory(String text) {
        messages.clear();
        try {
            // Every stored row is read and deserialized, so the dialog and keyword filters below
            // are applied in Java, not in SQL.
            SQLiteCursor cursor = MessagesStorage.getInstance(currentAccount).getDatabase().queryFinalized("SELECT data FROM messages");
            while (cursor.next()) {
                NativeByteBuffer data = cursor.byteBufferValue(0);
                if (data != null) {
                    // The first int32 of the blob is the constructor id that TLdeserialize needs
                    // to pick the message type.
                    TLRPC.Message message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
                    if (message != null && !TextUtils.isEmpty(message.message) && MessageObject.getDialogId(message) == dialogId) {
                        // This is a case-sensitive substring test. For example, "hi" matches
                        // "this" but not "Hi".
                        if (message.message.startsWith(text) || message.message.contains(text)) {
                            MessageObject object = new MessageObject(currentAccount, message, false);
                            messages.add(object);
                            long did = MessageObject.getDialogId(message);
                            // The read boundary is cached per dialog and direction in
                            // MessagesController. On a cache miss it is loaded from storage and
                            // stored back, so later matches in the same dialog skip the lookup.
                            Integer max_id;
                            if (message.out) {
                                max_id = MessagesController.getInstance(currentAccount).dialogs_read_outbox_max.get(did);
                            } else {
                                max_id = MessagesController.getInstance(currentAccount).dialogs_read_inbox_max.get(did);
                            }
                            if (max_id == null) {
                                max_id = MessagesStorage.getInstance(currentAccount).getDialogReadMax(message.out, did);
                                if (message.out) {
                                    MessagesController.getInstance(currentAccount).dialogs_read_outbox_max.put(did, max_id);
                                } else {
                                    MessagesController.getInstance(currentAccount).dialogs_read_inbox_max.put(did, max_id);
                                }
                            }
                            // Messages with ids above the read boundary count as unread; with
                            // max_id 100, id 105 is unread and id 100 is read.
                            message.unread = max_id < message.id;
                            L.e("-----------------data" + message.message);
                        }
                    }
                }
            }
            cursor.dispose();
            if (messages.size() > 0) {
                displayView.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                nothing.setVisibility(View.GONE);
                adapter();
            } else {
                // Shows the trimmed keyword in curly quotes, for example “abc”.
                keyword_nothing.setText("“" + keyWord.getText().toString().trim() + "”");
                historyList.setVisibility(View.GONE);
                nothing.setVisibility(View.VISIBLE);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * index picks the tab MediaActivity opens on; the title is always the QuickFind string.
     */
    private void toMedia(int index) {
        Bundle args = new Bundle();
        args.putLong("dialog_id", dialogId);
        args.putString("title", LocaleController.getString("QuickFind", R.string.QuickFind));
        args.putInt("index", index);
        presentFragment(new MediaActivity(args, new int[]{-1, -1, -1, -1, -1}));
    }

    @Override
    public void onClick(View v) {
        // Click-to-tab mapping is pic_video 0, file 1, voice 2, link 3, music 4, which is not the
        // order the views are found in initView.
        switch (v.getId()) {
            case R.id.pic_video:
                toMedia(0);
                break;
            case R.id.file:
                toMedia(1);
                break;
            case R.id.voice:
                toMedia(2);
                break;
            case R.id.link:
                toMedia(3);
                break;
            case R.id.music:
                toMedia(4);
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even spaces, runs a full query inside this callback, so every
            // edit re-reads the table.
            if (!TextUtils.isEmpty(s)) {
                delete.setVisibility(View.VISIBLE);
                displayView.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                queryHistory(s.toString());
            } else {
                delete.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                nothing.setVisibility(View.GONE);
            }
        }
    };


    /**
     * i is a position in messages; the posted id lets a listener find that message before this
     * screen closes.
     */
    private SearchHistoryAdapter.OnItemClickListener onItemClickListener = i -> {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.SearchHistoryMove, messages.get(i).getId());
        finishFragment();
    };
}
