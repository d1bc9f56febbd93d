/*
 * Robolectric tests of core messenger helpers. They check that notifications reach only the
 * observers of the right account and event, and that plural strings follow the count. They also
 * check how the server URL is resolved from the saved settings and a system property, that a
 * passcode is verified against a salted SHA-256 hash, and which index letter a name is filed
 * under.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @After
    public void tearDown() {
        // getServerUrl honours this property, as the last URL test shows, so clearing it keeps one
        // test's server from leaking into the next.
        System.clearProperty("longchat.server");
    }

    @Test
    public void notificationGoesToTheAccountsObserversUntilRemoved() {
        List<String> got = new ArrayList<>();
        // The recorded "id/account" pair lets the assertion check both the event and the account
        // it arrived on.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> got.add(id + "/" + account);
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.closeChats);

        // Of these three posts, only the last one matches both the observer's account (0) and its
        // event. So exactly one entry must be recorded.
        NotificationCenter.getInstance(1).postNotificationName(NotificationCenter.closeChats);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.mainUserInfoChanged);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.closeChats);
        assertEquals(List.of(NotificationCenter.closeChats + "/0"), got);

        // After removal, posting the same event again adds nothing, and the count stays at 1.
        NotificationCenter.getInstance(0).removeObserver(observer, NotificationCenter.closeChats);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.closeChats);
        assertEquals(1, got.size());
    }

    @Test
    public void pluralFormFollowsTheCount() {
        assertEquals("1 member", LocaleController.formatPluralString("Members", 1));
        assertEquals("5 members", LocaleController.formatPluralString("Members", 5));
    }

    @Test
    public void serverUrlComesFromTheSettings() {
        // With nothing saved, the default server gets "/upload" appended.
        assertEquals("http://127.0.0.1:8080/upload", BuildVars.getUploadPhotoUrl());
        // commit writes synchronously, so the very next call already sees the new server.
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:9000/").commit();
        // The saved value ends in "/", yet no double slash appears: "…:9000/" becomes
        // "…:9000/upload".
        assertEquals("http://127.0.0.1:9000/upload", BuildVars.getUploadPhotoUrl());
        // The system property takes precedence over the saved server_url.
        System.setProperty("longchat.server", "http://127.0.0.1:7000");
        assertEquals("http://127.0.0.1:7000", BuildVars.getServerUrl());
    }

    @Test
    public void passcodeChecksAgainstSaltedHash() {
        SharedConfig.passcodeSalt = new byte[16];
        Utilities.random.nextBytes(SharedConfig.passcodeSalt);
        byte[] code = "1234".getBytes();
        // The buffer is salt, code, salt. For "1234" that is 16 + 4 + 16 = 36 bytes, with the code
        // at offset 16 and the second salt at offset 20. checkPasscode must hash the same layout
        // for the assertions to hold.
        byte[] bytes = new byte[32 + code.length];
        System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 0, 16);
        System.arraycopy(code, 0, bytes, 16, code.length);
        System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 16 + code.length, 16);
        SharedConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
        assertTrue(SharedConfig.checkPasscode("1234"));
        // A code differing by a single digit must fail.
        assertFalse(SharedConfig.checkPasscode("1235"));
    }

    @Test
    public void indexLetterOfNames() {
        // Latin names are filed under their upper-cased first letter. A Chinese name goes under
        // the pinyin initial of its first character. A name starting with a digit goes under "#".
        assertEquals("L", Utilities.gainFirstLetter("lin"));
        assertEquals("Z", Utilities.gainFirstLetter("张三"));
        assertEquals("A", Utilities.gainFirstLetter("阿明"));
        assertEquals("#", Utilities.gainFirstLetter("9z"));
    }
}
