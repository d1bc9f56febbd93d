/*
 * Drives the app's start screens under Robolectric with native graphics: the splash forwards to
 * the launch screen, and the launch screen sends a first run to the guide, asks for the agreement,
 * or opens the main screen. Each test first writes the guide flag and the agreement value into the
 * global main settings, because those two keys choose which of these paths launch takes. The first
 * test also runs a backend from the seed file, waits for the signed-in user's name on the Me tab,
 * and saves a screenshot of the drawn window. The last test walks from the Me tab through About to
 * the terms screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.server.BackendServer;
import org.telegram.tgnet.TestServer;
import org.telegram.ui.Components.dialog.AgreementDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: splash, then the guide on first start or the main screen after it. The README's
 * start command runs {@link #splashOpensMainScreenWithMeTab} and keeps its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Runs the main looper's queued work over one simulated second so the splash's delayed forward
     * fires, checks that the splash finished itself, and returns the intent it started; a null
     * result means nothing was started.
     */
    private static Intent splashForward(Activity splash) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainScreenWithMeTab() throws Exception {
        // The server has to be running before the splash starts, so that the launch screen can
        // load the user whose name is checked below.
        BackendServer server = TestServer.start(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // With the guide finished and the agreement value set to 1, launch goes straight to the
        // main screen instead of the guide or the agreement dialog.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        Intent next = splashForward(Robolectric.setupActivity(SplashActivity.class));
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        View root = launch.getWindow().getDecorView();
        root.findViewById(R.id.bt_mine).performClick();
        TextView name = root.findViewById(R.id.tv_name);
        // The name arrives asynchronously from the server, so the check polls until the text
        // matches rather than reading it once.
        assertTrue(TestServer.waitFor(() -> "Wei Li".contentEquals(name.getText())));
        assertTrue(name.isShown());
        // Once the name is shown the server is no longer needed; the screenshot is drawn from
        // views that have already loaded.
        server.stop();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes to target/screenshots/main.png and overwrites the file from an earlier
        // run; mkdirs does nothing when the folder already exists.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstStartShowsGuideThenMarksItFinished() {
        // No settings are written first, so the guide flag reads as unfinished and launch starts
        // the guide activity.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent guide = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.tv_skip).performClick();
        // Skipping has to persist the flag, or the guide would appear again on every later start.
        assertTrue(MessagesController.getGlobalMainSettings().getBoolean("isGuideFinish", false));
        assertEquals(LaunchActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAsksForAgreementAndStoresIt() {
        // An agreement value of 0 with the guide finished makes launch show the agreement dialog
        // instead of the guide.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 0).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // Pressing OK must store exactly ApplicationLoader.isAgree under the isAgree key.
        assertEquals(ApplicationLoader.isAgree, MessagesController.getGlobalMainSettings().getInt("isAgree", 0));
    }

    @Test
    public void aboutOpensTermsWithAssetText() {
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true).putInt("isAgree", 1).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View root = launch.getWindow().getDecorView();
        root.findViewById(R.id.bt_mine).performClick();
        ArrayList<View> rows = new ArrayList<>();
        // The About row is found by its visible text, not by an id, and the first match is
        // clicked.
        root.findViewsWithText(rows, "About", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        root.findViewById(R.id.rl_service_agreement).performClick();
        TextView content = root.findViewById(R.id.tv_content);
        assertTrue(content.isShown());
        // The shown terms must equal the userAgreement asset exactly, so the screen may not trim
        // or reformat the text.
        assertEquals(AndroidUtilities.getFromAssets(launch, "userAgreement"), content.getText().toString());
        assertTrue(content.getText().toString().contains("LongChat"));
    }
}
