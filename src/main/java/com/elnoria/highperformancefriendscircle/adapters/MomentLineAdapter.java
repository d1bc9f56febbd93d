/*
 * Fills a RecyclerView with a cover header at adapter position 0 and one row for each
 * FriendCircleBean in mDataList, so row p reads list index p - 1 in getItem, bindData and the
 * insert notification. The header shows the avatar of the user given to the constructor, the cover
 * image set through setCoverImage and, only on the signed-in user's own list, a strip of unread
 * moment messages that opens MomentMessageActivity. Each row shows a date label, which is hidden
 * when it matches the row above, then either the first thumbnail with a photo count or a text-only
 * layout, plus a delete text on the user's own moments. Tapping a row opens MomentDetailActivity.
 * The MomentProvider methods replace, append or remove rows, and each one sends the matching
 * RecyclerView notification.
 */
package com.elnoria.highperformancefriendscircle.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoria.highperformancefriendscircle.beans.FriendCircleBean;
import com.elnoria.highperformancefriendscircle.interfaces.MomentProvider;
import com.elnoria.highperformancefriendscircle.utils.CornerUtils;
import com.elnoria.highperformancefriendscircle.utils.Utils;
import com.legocity.longchat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.MomentDetailActivity;
import org.telegram.ui.MomentMessageActivity;
import org.telegram.ui.PhotoViewer;

public class MomentLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MomentProvider {

    /**
     * Moments shown below the header, where list index i appears at adapter position i + 1.
     */
    private List<FriendCircleBean> mDataList = new ArrayList<>();
    private BaseFragment mFragment;
    /**
     * A null or empty URL makes the header show the bundled ic_moment_bg drawable instead of
     * loading an image.
     */
    private String mCoverUrl;
    /**
     * Id of the user whose avatar the header shows; the unread strip appears only when it equals
     * the current account's client user id.
     */
    private int mUserId;
    /**
     * While this is null, the delete text stays hidden on every row, including the user's own
     * moments.
     */
    private View.OnClickListener mDeleteListener;

    public MomentLineAdapter(BaseFragment fragment, int userid) {
        mFragment = fragment;
        mUserId = userid;
    }

    /** Gets the taps on an own moment's delete text (R.id.txt_delete), whose tag is the moment. */
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Only the header uses the cover URL, so only position 0 is rebound.
     */
    @Override
    public void setCoverImage(String coverImg) {
        mCoverUrl = coverImg;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType for position 0 only.
        if (viewType == 1) {
            View coverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_moment_cover, parent, false);
            // The unread-message strip in the cover layout shows only on the user's own list
            // while moment notifications are unread (see onBindViewHolder).
            View itemView = coverView.findViewById(R.id.llUnReadMsg);
            itemView.setVisibility(View.GONE);
            return new CoverViewHolder(coverView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_line, parent, false);
        return new MomentLineHolder(itemView);
    }

    /**
     * Formats now and now minus one day with the same "ddMM月" pattern and compares each result to
     * dateStr; a match is replaced by the localized TODAY or YESTERDAY text, which is then
     * enlarged as a whole. For any other date only the first two characters are doubled in size.
     * For example, "0503月" enlarges the day "05", so such strings need at least two characters.
     */
    private void setDateTime(TextView timeLine, String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("ddMM月");
            String currentDate = mSimpleDateFormat.format(new Date());
            String str = dateStr;
            SpannableString spannableString;
            int length = 2;
            if (str.equals(currentDate)) {
                str = LocaleController.getString("TODAY", R.string.TODAY);
                length = str.length();
            } else if (str.equals(mSimpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)))) {
                //昨天
                str = LocaleController.getString("YESTERDAY", R.string.YESTERDAY);
                length = str.length();
            }
            spannableString = new SpannableString(str);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.0f);
            spannableString.setSpan(sizeSpan, 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            timeLine.setText(spannableString);
        } else {
            // Clearing the text keeps a recycled holder from showing the previous row's date.
            timeLine.setText("");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
            // When the user isn't cached yet, the avatar view is left as it is.
            final TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(mUserId);
            if (user != null) {
                final TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
                final TLRPC.FileLocation photoBig = user.photo != null ? user.photo.photo_big : null;
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                avatarDrawable.setProfile(true);
                avatarDrawable.setInfo(user);
                BackupImageView image = coverViewHolder.ivUserHeadPhoto;
                image.setRoundRadius(AndroidUtilities.dp(4));
                image.setImage(photo, "78_78", avatarDrawable);
                // The avatar is hidden while PhotoViewer reports that it is showing this user's
                // big photo.
                image.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
            }
            MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
            // Other users' lists always count 0 here, so their header never shows the unread
            // strip.
            int unread = mUserId == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() ? controller.unreadMomentMessages : 0;
            coverViewHolder.llUnReadMsg.setVisibility(unread > 0 && !controller.momentMessages.isEmpty() ? View.VISIBLE : View.GONE);
            if (unread > 0 && !controller.momentMessages.isEmpty()) {
                // The strip shows the avatar of the sender of the first entry in momentMessages.
                TLRPC.User last = controller.getUser(controller.momentMessages.get(0).getUserId());
                AvatarDrawable lastAvatar = new AvatarDrawable();
                lastAvatar.setInfo(last);
                coverViewHolder.ivUnReadHeadPhoto.setImage(last != null && last.photo != null ? last.photo.photo_small : null, "48_48", lastAvatar);
                coverViewHolder.tvUnReadMsg.setText(LocaleController.formatString("MomentNewMessages", R.string.MomentNewMessages, unread));
                coverViewHolder.llUnReadMsg.setOnClickListener(v -> mFragment.presentFragment(new MomentMessageActivity()));
            }
            if (TextUtils.isEmpty(mCoverUrl)) {
                coverViewHolder.ivCover.setImageResource(R.drawable.ic_moment_bg);
            } else {
                Glide.with(coverViewHolder.ivCover.getContext()).load(mCoverUrl).into(coverViewHolder.ivCover);
            }
        } else {
            MomentLineHolder momentLineHolder = (MomentLineHolder) holder;
            final FriendCircleBean bean = getItem(position);
            String dataTime = bean.getDateTime();

            // Position 1 is the first moment and always shows its date, since the row above it is
            // the header. Further rows hide the label (INVISIBLE keeps its space) and use 3dp top
            // padding when their date equals the previous row's; otherwise they use 12dp. Every
            // branch sets both the visibility and the padding because holders are recycled.
            if (position > 1) {
                final String previousDataTime = getItem(position - 1).getDateTime();
                if (!TextUtils.isEmpty(dataTime) && dataTime.equals(previousDataTime)) {
                    momentLineHolder.tvTimeLine.setVisibility(View.INVISIBLE);
                    int paddingTopPx = Utils.dp2px(3);
                    holder.itemView.setPadding(holder.itemView.getPaddingStart(), paddingTopPx, holder.itemView.getPaddingEnd(),
                            holder.itemView.getPaddingBottom());
                } else {
                    momentLineHolder.tvTimeLine.setVisibility(View.VISIBLE);
                    setDateTime(momentLineHolder.tvTimeLine, dataTime);
                    int paddingTopPx = Utils.dp2px(12);
                    holder.itemView.setPadding(holder.itemView.getPaddingStart(), paddingTopPx, holder.itemView.getPaddingEnd(),
                            holder.itemView.getPaddingBottom());
                }
            } else {
                momentLineHolder.tvTimeLine.setVisibility(View.VISIBLE);
                setDateTime(momentLineHolder.tvTimeLine, dataTime);
                int paddingTopPx = Utils.dp2px(12);
                holder.itemView.setPadding(holder.itemView.getPaddingStart(), paddingTopPx, holder.itemView.getPaddingEnd(),
                        holder.itemView.getPaddingBottom());
            }

            // bindData receives the list index, which is the adapter position minus the header.
            momentLineHolder.bindData(bean, position - 1);
            boolean own = bean.getUserId() == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
            momentLineHolder.txtDelete.setVisibility(own && mDeleteListener != null ? View.VISIBLE : View.GONE);
            // The bean is stored as the tag so the shared delete listener can tell which moment
            // was tapped.
            momentLineHolder.txtDelete.setTag(bean);
            momentLineHolder.txtDelete.setOnClickListener(mDeleteListener);
            // The click listener is set again on each bind so that it captures this row's bean;
            // MomentDetailActivity receives it with "info_list" set to 1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("info_list", 1);
                    mFragment.presentFragment(new MomentDetailActivity(args, bean));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows the cover.
        return mDataList.size() + 1;
    }

    @Override
    public List<FriendCircleBean> getFriendCircleBeans() {
        return mDataList;
    }

    @Override
    public void addFriendCircleBeans(List<FriendCircleBean> FriendCircleBeans) {
        int originalSize = mDataList.size();
        mDataList.addAll(FriendCircleBeans);
        // The first new row's adapter position is the old list size plus one for the header.
        notifyItemRangeInserted(originalSize + 1, FriendCircleBeans.size());
    }

    @Override
    public void setFriendCircleBeans(List<FriendCircleBean> FriendCircleBeans) {
        // The elements are copied into the adapter's own list, so later changes to the argument
        // list don't affect the rows.
        mDataList.clear();
        mDataList.addAll(FriendCircleBeans);
        notifyDataSetChanged();
    }

    /**
     * The header position (0) and negative positions give null; a position past the end throws
     * from ArrayList.get.
     */
    @Override
    public FriendCircleBean getItem(int position) {
        if (position <= 0) return null;
        return mDataList.get(position - 1);
    }

    /**
     * The bean is removed by equals, first match only. The caller's position must be the bean's
     * adapter position (list index + 1) for the removal animation to match.
     */
    @Override
    public void remove(FriendCircleBean FriendCircleBean, int position) {
        mDataList.remove(FriendCircleBean);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    /**
     * Holds the views of one moment row; the date label and delete text are set by the adapter,
     * the rest by bindData.
     */
    static class MomentLineHolder extends RecyclerView.ViewHolder {

        private View rlContent;
        private ImageView ivMomentPhoto;
        private TextView tvPhotoCount, tvMomentContent;
        private TextView tvTimeLine;
        private TextView txtDelete;

        public MomentLineHolder(View itemView) {
            super(itemView);
            txtDelete = itemView.findViewById(R.id.txt_delete);
            rlContent = itemView.findViewById(R.id.rlContent);
            tvTimeLine = (TextView) itemView.findViewById(R.id.tvTimeLine);
            tvMomentContent = (TextView) itemView.findViewById(R.id.tvMomentContent);
            tvPhotoCount = (TextView) itemView.findViewById(R.id.tvPhotoCount);
            ivMomentPhoto = (ImageView) itemView.findViewById(R.id.ivMomentPhoto);
        }

        /**
         * Without images, the row is compact: one line of 16sp text on a gray rounded background,
         * with the content area wrapping its height. With images, it shows the first thumbnail,
         * the photo count and up to three lines of 14sp text on white, with the content area
         * matching the parent's height. Both branches set every property, so recycled holders
         * carry nothing over.
         */
        public void bindData(FriendCircleBean friendCircleBean, int position) {
            List<String> images = friendCircleBean.getSmallImageUrlList();
            if (images == null || images.isEmpty()) {
                ivMomentPhoto.setVisibility(View.GONE);
                tvPhotoCount.setVisibility(View.GONE);

                tvMomentContent.setMaxLines(1);
                tvMomentContent.setBackgroundResource(R.drawable.shape_gray_radius4_padding4);
                tvMomentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                ViewGroup.LayoutParams layoutParams = rlContent.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rlContent.setLayoutParams(layoutParams);
            } else {
                ivMomentPhoto.setVisibility(View.VISIBLE);
                Glide.with(ivMomentPhoto).load(images.get(0)).into(ivMomentPhoto);
                tvPhotoCount.setVisibility(View.VISIBLE);
                // The count is the full size of the image list, not just the one thumbnail shown.
                tvPhotoCount.setText(LocaleController.formatString("FormatPhotoCount", R.string.FormatPhotoCount, images.size()));
                tvMomentContent.setBackgroundColor(Color.WHITE);
                tvMomentContent.setMaxLines(3);
                tvMomentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                ViewGroup.LayoutParams layoutParams = rlContent.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rlContent.setLayoutParams(layoutParams);
            }
            tvMomentContent.setText(friendCircleBean.getContentSpan());
        }
    }

    /**
     * Holds the header views; the unread strip views are looked up here and filled only when
     * messages are unread.
     */
    static class CoverViewHolder extends RecyclerView.ViewHolder {
        private BackupImageView ivUserHeadPhoto;
        private ImageView ivCover;
        private View llUnReadMsg;
        private BackupImageView ivUnReadHeadPhoto;
        private TextView tvUnReadMsg;

        public CoverViewHolder(View itemView) {
            super(itemView);
            llUnReadMsg = itemView.findViewById(R.id.llUnReadMsg);
            ivUnReadHeadPhoto = itemView.findViewById(R.id.ivUnReadHeadPhoto);
            tvUnReadMsg = itemView.findViewById(R.id.tvUnReadMsg);
            ivUserHeadPhoto = (BackupImageView) itemView.findViewById(R.id.ivUserHeadPhoto);
            // Rounds the avatar corners by the dp8 dimension.
            CornerUtils.apply(ivUserHeadPhoto, R.dimen.dp8);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
        }
    }
}
