package com.elnoria.highperformancefriendscircle.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoria.highperformancefriendscircle.beans.PraiseBean;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.profile.NewProfileActivity;

import java.util.List;

/**
 * The texts of moments' likes and comments, with users' names as links to their profiles.
 */
public class SpanUtils {

    private static final int NAME_COLOR = Color.parseColor("#3E5E94");

    /** The user's name, bold blue; a tap opens the profile (in the app's main screen). */
    private static CharSequence name(final int userId) {
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
        // An unknown user shows as its id, e.g. user 42 as "42", still linked.
        SpannableString name = new SpannableString(user != null ? UserObject.getUserName(user) : String.valueOf(userId));
        name.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Taps open the profile only when the view belongs to LaunchActivity; anywhere
                // else they do nothing.
                if (widget.getContext() instanceof LaunchActivity) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", userId);
                    ((LaunchActivity) widget.getContext()).presentFragment(new NewProfileActivity(args), false);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(NAME_COLOR);
                ds.setFakeBoldText(true);
                // Links are drawn in the name color and bold, without the default underline.
                ds.setUnderlineText(false);
            }
        }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    /** The format ("%s" placeholders only) filled with the parts, keeping their spans. */
    private static SpannableStringBuilder fill(String format, CharSequence... parts) {
        // Appending CharSequences keeps their spans, which String.format would drop.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A limit of -1 keeps empty trailing pieces, so there is one more piece than placeholders:
        // "%s: %s" splits into "", ": ", "", which gives name, ": ", text.
        String[] pieces = format.split("%s", -1);
        for (int i = 0; i < pieces.length; i++) {
            builder.append(pieces[i]);
            // Placeholders without a part become nothing, parts beyond the placeholders are
            // dropped, and a null part adds nothing.
            if (i < pieces.length - 1 && i < parts.length) {
                builder.append(parts[i] != null ? parts[i] : "");
            }
        }
        return builder;
    }

    /** The likers' names, comma separated. */
    public static SpannableStringBuilder makePraiseSpan(Context context, List<PraiseBean> praiseBeans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (PraiseBean bean : praiseBeans) {
            // Names are joined by ", "; no likes gives an empty text.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(name(bean.getUserId()));
        }
        return builder;
    }

    /** A comment: format with the commenter's name and the text ("%s: %s"). */
    public static SpannableStringBuilder makeSingleCommentSpan(Context context, TLRPC.friend_circle_DynamicInfo info, String format) {
        return fill(format, name(info.user_id), info.content);
    }

    /** A reply: format with the replier's name, the replied-to user's name and the text. */
    public static SpannableStringBuilder makeReplyCommentSpan(Context context, TLRPC.friend_circle_DynamicInfo info, String format) {
        return fill(format, name(info.user_id), name(info.target_user_id), info.content);
    }
}
