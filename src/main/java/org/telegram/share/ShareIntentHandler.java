/*
 * Converts a share Intent into a plain Bundle and back again, so a send or send-multiple request
 * can be stored and later replayed inside this app. parseIntent copies the action plus, for single
 * sends, the MIME type, stream, text and subject; createIntent reads those same keys and rebuilds
 * an Intent aimed at this package. Both return null for a null input, a missing action, any action
 * other than the two send actions, or a single send without a MIME type.
 */
package org.telegram.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import org.telegram.messenger.ApplicationLoader;

import java.util.ArrayList;

public class ShareIntentHandler {

    /**
     * 根据传入的bundle信息，创建新Intent
     *
     * @param bundle
     * @return 恢复原始信息的intent
     */
    public static Intent createIntent(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Key names must match the ones parseIntent writes; a bundle from elsewhere without an
        // "action" key yields null.
        String action = bundle.getString("action");
        //1.验证
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        Intent restoreIntent = new Intent(action);
        // Limits the rebuilt intent to this app's own components, so replaying it cannot hand the
        // shared content to another app.
        restoreIntent.setPackage(ApplicationLoader.applicationContext.getPackageName());

        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Parcelable> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
            restoreIntent.putExtra(Intent.EXTRA_STREAM, uris);
        } else if (Intent.ACTION_SEND.equals(action)) {
            String mimeType = bundle.getString("mimeType");
            if (TextUtils.isEmpty(mimeType))
                return null;

            restoreIntent.setType(mimeType);
            // The cast picks the Parcelable overload of putExtra for the generic getParcelable
            // result.
            restoreIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) bundle.getParcelable(Intent.EXTRA_STREAM));
            restoreIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString(Intent.EXTRA_TEXT));
            restoreIntent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString(Intent.EXTRA_SUBJECT));
        } else {
            return null;
        }

        return restoreIntent;
    }

    /**
     * 解析intent，提取其中的分享信息
     *
     * @param intent
     * @return 提取后的bundle信息
     */
    public static Bundle parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        //1.验证 action&&mimeType
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        if (Intent.ACTION_SEND.equals(action)) {
            if (TextUtils.isEmpty(intent.getType())) {
                return null;
            }
            bundle.putString("mimeType", intent.getType());
            bundle.putParcelable(Intent.EXTRA_STREAM, intent.getParcelableExtra(Intent.EXTRA_STREAM));
            bundle.putString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
            bundle.putString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_SUBJECT));

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Multiple sends keep no MIME type, so the intent createIntent rebuilds from this
            // bundle carries only the action and the stream list.
            bundle.putParcelableArrayList(Intent.EXTRA_STREAM, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else {
            return null;
        }

        return bundle;
    }

}
