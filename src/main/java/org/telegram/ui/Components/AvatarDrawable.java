package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/**
 * The placeholder of an avatar: a coloured circle with the initials of a user or a chat. The
 * colour follows the id; setColor fixes it.
 */
public class AvatarDrawable extends Drawable {

    /**
     * The colour index comes from the id, so reordering or adding colours changes every
     * placeholder's colour.
     */
    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int color = COLORS[0];
    private String initials = "";
    private boolean isProfile;

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        this();
        isProfile = profile;
        setInfo(user);
    }

    /** Profile avatars draw larger initials. */
    public void setProfile(boolean value) {
        isProfile = value;
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title, null);
        }
    }

    /** The colour from the id, the initials from the first letters of the two names. */
    public void setInfo(int id, String firstName, String lastName) {
        // Chat and user ids of the same size get the same colour: 10 and -10 both give 10 % 7 = 3,
        // 0xff76c84d.
        color = COLORS[Math.abs(id) % COLORS.length];
        StringBuilder builder = new StringBuilder();
        appendInitial(builder, firstName);
        appendInitial(builder, lastName);
        initials = builder.toString().toUpperCase();
        invalidateSelf();
    }

    /**
     * Takes a whole code point, so a letter outside the BMP is not split; a null or blank name
     * adds nothing ("Ann", null gives "A").
     */
    private static void appendInitial(StringBuilder builder, String name) {
        if (name != null && name.trim().length() > 0) {
            builder.appendCodePoint(name.trim().codePointAt(0));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side of the bounds.
        int size = Math.min(bounds.width(), bounds.height());
        paint.setColor(color);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f, paint);
        if (initials.length() > 0) {
            // The text size follows the circle: for 100px it is 40px in a profile, 36px elsewhere.
            textPaint.setTextSize(isProfile ? size * 0.4f : size * 0.36f);
            textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
            // Centring on the measured glyph box rather than the baseline puts the letters' ink in
            // the middle.
            canvas.drawText(initials, bounds.centerX() - textBounds.exactCenterX(), bounds.centerY() - textBounds.exactCenterY(), textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(42);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(42);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
