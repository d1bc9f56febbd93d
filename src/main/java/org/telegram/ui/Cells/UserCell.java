/*
 * Lays out a fixed 56dp user row: a round avatar, a name line and an optional status line, plus an
 * optional check box and role label. Both extras exist only if the constructor asked for them, and
 * their setters do nothing otherwise. setData stores the user, name and status. update then
 * redraws from MessagesController's current copy of that user, falling back to the stored object.
 * Name cutting and a top divider line are applied on top; the leftPadding given at construction
 * shifts the avatar, the text and the divider together.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A user row: avatar, name and an optional status line; optionally a check box (checkbox != 0)
 * and an owner/admin label (admin).
 */
public class UserCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private CheckBox checkBox;
    private TextView adminTextView;
    private final Paint linePaint = new Paint();
    private boolean needTopDivider;
    /**
     * Maximum number of characters in the name; 0 or less leaves names uncut.
     */
    private int nameLength;
    /**
     * Kept so that update can fetch the newest copy of the same user by id.
     */
    private TLRPC.User currentUser;
    /**
     * An explicit name that overrides the user's own name; null means the user's name is used.
     */
    private CharSequence currentName;
    private CharSequence currentStatus;
    /**
     * Extra left offset in dp, added to the avatar margin, the text start and the divider start.
     */
    private final int leftPadding;

    public UserCell(Context context, int padding, int checkbox, boolean admin) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        linePaint.setColor(0xffe5e5e5);
        leftPadding = padding;
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(20));
        // The avatar's 8dp top and bottom margins centre the 40dp image in the 56dp row.
        addView(avatarImageView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 7 + padding, 8, 0, 8));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // The right margin is 70dp when a role label may appear and 40dp otherwise, so the name
        // ellipsizes before the label or check box.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60 + padding, 0, admin ? 70 : 40, 0));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(16);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        statusTextView = new TextView(context);
        statusTextView.setTextSize(13);
        statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        statusTextView.setSingleLine(true);
        statusTextView.setVisibility(GONE);
        texts.addView(statusTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        if (checkbox != 0) {
            checkBox = new CheckBox(context);
            // The check box takes no clicks or focus, so taps reach the row itself. It stays
            // hidden until setChecked is first called.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setVisibility(GONE);
            addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        }
        if (admin) {
            adminTextView = new TextView(context);
            adminTextView.setTextSize(13);
            adminTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            adminTextView.setVisibility(GONE);
            // The label starts hidden; setIsAdmin decides its text and visibility.
            addView(adminTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        }
    }

    /** Shows the user; a null name or status shows the user's own name or no status line. */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId) {
        currentUser = user;
        currentName = name;
        currentStatus = status;
        // Everything is redrawn right away from the stored values.
        update(0);
    }

    /** Shows the data again, the user as MessagesController now holds it. */
    public void update(int mask) {
        if (currentUser == null) {
            // Without a user only the given name and a placeholder avatar are shown; the status
            // line is left as it was.
            nameTextView.setText(currentName);
            avatarImageView.setImage(null, "50_50", avatarDrawable);
            return;
        }
        // The controller's copy is preferred, so name and photo changes show up. The stored object
        // is used when the cache has no such user.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(currentUser.id);
        if (user == null) {
            user = currentUser;
        }
        CharSequence name = currentName != null ? currentName : UserObject.getUserName(user);
        if (nameLength > 0 && name.length() > nameLength) {
            // Cut to nameLength characters plus three dots, e.g. with length 5, "Alexander"
            // becomes "Alexa...".
            name = name.subSequence(0, nameLength) + "...";
        }
        nameTextView.setText(name);
        statusTextView.setText(currentStatus);
        // A null or empty status hides the status line, so the name alone is centred vertically.
        statusTextView.setVisibility(TextUtils.isEmpty(currentStatus) ? GONE : VISIBLE);
        avatarDrawable.setInfo(user);
        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        // Without a photo, the drawable filled by setInfo just above is shown in its place.
        avatarImageView.setImage(photo, "50_50", avatarDrawable);
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox != null) {
            // The first call also reveals the box, which the constructor hid.
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(checked);
        }
    }

    /** 1 shows "Owner", 2 "Admin", 0 nothing. */
    public void setIsAdmin(int value) {
        // Cells built without the admin flag have no label, so the call does nothing.
        if (adminTextView == null) {
            return;
        }
        adminTextView.setVisibility(value == 0 ? GONE : VISIBLE);
        if (value == 1) {
            adminTextView.setText(LocaleController.getString("ChannelCreator", R.string.ChannelCreator));
        } else if (value == 2) {
            adminTextView.setText(LocaleController.getString("ChannelAdmin", R.string.ChannelAdmin));
        }
    }

    /** Names longer than length characters are cut with "...". */
    public void setNameLength(int length) {
        nameLength = length;
        // Re-renders at once so the new limit applies to the name already shown.
        update(0);
    }

    public void showTopDividerLine(boolean show) {
        needTopDivider = show;
        // The divider is drawn in onDraw, so the view is invalidated for the change to show.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 56dp for any content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needTopDivider) {
            // The divider runs along the top edge, starting after the avatar at 60dp plus
            // leftPadding.
            canvas.drawLine(AndroidUtilities.dp(60 + leftPadding), 0, getWidth(), 0, linePaint);
        }
    }
}
