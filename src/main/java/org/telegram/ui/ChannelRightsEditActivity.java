package org.telegram.ui;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The rights editor of one member. Only a branch of the group profile's member menu that no item
 * leads to opens it, so it holds just what that caller needs.
 */
public class ChannelRightsEditActivity extends BaseFragment {

    /**
     * This is what the member menu's branch is called back with once rights are set. Admin rights
     * and banned rights come as separate objects.
     */
    public interface ChannelRightsEditActivityDelegate {
        void didSetRights(int rights, TLRPC.TL_channelAdminRights rightsAdmin, TLRPC.TL_ChatBannedRights rightsBanned);
    }

    public ChannelRightsEditActivity(int userId, int channelId, TLRPC.TL_channelAdminRights rightsAdmin, TLRPC.TL_ChatBannedRights rightsBanned, int type, boolean edit) {
        super();
    }

    public void setDelegate(ChannelRightsEditActivityDelegate delegate) {
    }
}
