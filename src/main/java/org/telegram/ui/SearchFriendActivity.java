/*
 * Lets the user search for another user by typed text and then open the match. The shared action
 * bar is hidden and the inflated layout supplies its own cancel control. Each edit echoes the text
 * into a tappable result row. Tapping that row sends the text to the server. A match that is a
 * cached, non-deleted contact opens a chat, any other match opens AddFriendProfileActivity, and no
 * match shows a not-exist notice.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class SearchFriendActivity extends BaseFragment {
    private EditText mEtSearch;
    private ImageView mIvDelete;
    private TextView mTvCancel;

    @Override
    public View createView(Context context) {
        // The action bar is hidden, so leaving the screen goes through tv_cancel or the system
        // back action.
        actionBar.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_search_friend, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mEtSearch = view.findViewById(R.id.et_search);
        mIvDelete = view.findViewById(R.id.iv_delete);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        // These fields are declared at the bottom of the class and must be bound here, before the
        // watcher and the click listener below can run.
        mLlSearchResult = view.findViewById(R.id.ll_search_result);
        mTvText = view.findViewById(R.id.tv_text);
        mTvNotExist = view.findViewById(R.id.tv_not_exist);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Non-empty text is mirrored into tv_text and shows the delete icon and result row;
            // empty text hides both. The not-exist notice is cleared on every edit, so a stale
            // "not found" never outlives the query it belonged to.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    mTvText.setText(editable.toString());
                    mIvDelete.setVisibility(View.VISIBLE);
                    mLlSearchResult.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.GONE);
                    mLlSearchResult.setVisibility(View.GONE);
                }
                mTvNotExist.setVisibility(View.GONE);
            }
        });
        mLlSearchResult.setOnClickListener(view1 -> {
            // The query is read from the edit text at tap time, so it matches what tv_text
            // currently shows.
            TLRPC.UserSearchContactsRequest req = new TLRPC.UserSearchContactsRequest();
            req.search = mEtSearch.getText().toString();
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                // The callback runs off the main thread and is posted back before touching views;
                // when error is set the tap has no visible effect.
                AndroidUtilities.runOnUIThread(() -> {
                    if (error == null) {
                        TLRPC.UserSearchContactsResponse res = (TLRPC.UserSearchContactsResponse) response;
                        // flags equal to 1 is treated as a match with res.user filled in; any
                        // other value is treated as no match.
                        if (res.flags == 1) {
                            TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(res.user.id);
                            // A cached user that is a contact and not deleted goes straight to
                            // chat, unless checkCanOpenChat refuses; false is passed as the second
                            // presentFragment argument.
                            if (user != null && user.contact && !user.deleted) {
                                Bundle args = new Bundle();
                                args.putInt("user_id", user.id);
                                if (MessagesController.getInstance(currentAccount).checkCanOpenChat(args, SearchFriendActivity.this)) {
                                    presentFragment(new ChatActivity(args), false);
                                }
                            } else {
                                // When the local cache has no such user, or the user is not a
                                // contact or is deleted, the server's user object is serialized
                                // into the Bundle for the add-friend profile.
                                Bundle args = new Bundle();
                                args.putSerializable("user", res.user);
                                presentFragment(new AddFriendProfileActivity(args));
                            }

                        } else {
                            // The result row is hidden with the notice shown; the next edit hides
                            // the notice and brings the row back if the text is not empty.
                            mTvNotExist.setVisibility(View.VISIBLE);
                            mLlSearchResult.setVisibility(View.GONE);
                        }
                    }
                });
            }, 10);
        });
        // Clearing the text fires afterTextChanged with empty input, which hides the delete icon
        // and the result row.
        mIvDelete.setOnClickListener(view12 -> mEtSearch.setText(""));
    }

    private LinearLayout mLlSearchResult;
    private TextView mTvText;
    private TextView mTvNotExist;
}
