/*
 * Shows the add-friend menu with four rows: search, phone-book matching, inviting contacts, and
 * inviting through WeChat. The fragment itself is the click listener for every row and switches on
 * the view id. The first three rows open other fragments, while the WeChat row builds a text
 * message from the account's invite text and sends it through the WeChat SDK handle. Listeners are
 * attached inside createView before that handle is created, but taps are handled only after
 * createView returns, so the handle is set by then.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLlSearch;
    private RelativeLayout mRlPhoneBookMatch;
    private RelativeLayout mRlInviteContact;
    private RelativeLayout mRlInviteWechat;
    /**
     * WeChat SDK handle, created and registered with the app id in createView; only the WeChat
     * invite row uses it.
     */
    private IWXAPI iwxapi;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("AddFriend", R.string.AddFriend));
        // Id -1 is the back button set above; it closes this fragment.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View view = LayoutInflater.from(context).inflate(R.layout.activity_add_friend, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));

        initView(view);

        //使用微信sdk
        iwxapi = WXAPIFactory.createWXAPI(getParentActivity(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        return fragmentView;
    }


    private void initView(View view) {
        mLlSearch = view.findViewById(R.id.ll_search);
        mRlPhoneBookMatch = view.findViewById(R.id.rl_phone_book_match);
        mRlInviteContact = view.findViewById(R.id.rl_invite_contact);
        mRlInviteWechat = view.findViewById(R.id.rl_invite_wechat);

        TextView tv_search = view.findViewById(R.id.tv_search);
        tv_search.setText(LocaleController.getString("InputChatNum", R.string.InputChatNum));
        TextView tv_phone_book_match = view.findViewById(R.id.tv_phone_book_match);
        tv_phone_book_match.setText(LocaleController.getString("AddressTitle", R.string.AddressTitle));
        TextView tv_phone_book_match_subtitle = view.findViewById(R.id.tv_phone_book_match_subtitle);
        tv_phone_book_match_subtitle.setText(LocaleController.getString("AddressSubtitle", R.string.AddressSubtitle));
        TextView tv_invite_contact_title = view.findViewById(R.id.tv_invite_contact_title);
        tv_invite_contact_title.setText(LocaleController.getString("InviteContactTitle", R.string.InviteContactTitle));
        TextView tv_invite_contact_subtitle = view.findViewById(R.id.tv_invite_contact_subtitle);
        tv_invite_contact_subtitle.setText(LocaleController.getString("InviteContactSubtitle", R.string.InviteContactSubtitle));
        TextView tv_invite_wechat_title = view.findViewById(R.id.tv_invite_wechat_title);
        tv_invite_wechat_title.setText(LocaleController.getString("InviteWechatTitle", R.string.InviteWechatTitle));
        TextView tv_invite_wechat_subtitle = view.findViewById(R.id.tv_invite_wechat_subtitle);
        tv_invite_wechat_subtitle.setText(LocaleController.getString("inviteWechatSubtitle", R.string.inviteWechatSubtitle));

        // All four rows share this fragment as their listener; onClick tells them apart by view
        // id.
        mLlSearch.setOnClickListener(this);
        mRlPhoneBookMatch.setOnClickListener(this);
        mRlInviteContact.setOnClickListener(this);
        mRlInviteWechat.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Search, phone-book match and contact invite each push a new fragment on top of this
            // one.
            case R.id.ll_search:
                //搜索
                presentFragment(new SearchFriendActivity());
                break;
            case R.id.rl_phone_book_match:
                //通讯录匹配
                presentFragment(new PhoneBookMatchActivity());
                break;
            case R.id.rl_invite_contact:
                //邀请通讯录好友
                presentFragment(new InviteContactsActivity());
                break;
            case R.id.rl_invite_wechat:
                //邀请微信好友
                WXTextObject wxTextObject = new WXTextObject();
                // The same invite text, from getInviteText(0), fills both the message body and its
                // description.
                wxTextObject.text = ContactsController.getInstance(currentAccount).getInviteText(0);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = wxTextObject;
                wxMediaMessage.description = ContactsController.getInstance(currentAccount).getInviteText(0);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A distinct transaction tag lets a reply from WeChat be matched to this request.
                req.transaction = buildTransaction("text");
                req.message = wxMediaMessage;
                // sendReq hands the request to WeChat; its return value is not checked here.
                iwxapi.sendReq(req);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a request tag from the type and the current time in milliseconds. For example, type
     * "text" at 1234 ms gives "text1234", and a null or empty type gives just "1234". Two calls
     * with the same type in the same millisecond give the same tag.
     */
    private String buildTransaction(final String type) {
        return (TextUtils.isEmpty(type)) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
