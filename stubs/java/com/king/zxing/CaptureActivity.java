package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ZXing-lite library's scan screen. A camera can't be had here, so the screen
 * only shows the subclass's layout (getLayoutId); a code comes from a picture the subclass picks
 * and decodes, and is handed back as the library does: RESULT_OK with the text in "SCAN_RESULT".
 */
public class CaptureActivity extends Activity {

    private final CaptureHelper captureHelper = new CaptureHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * 0 here, so a subclass must give its own layout; the library's gives its scan screen.
     */
    public int getLayoutId() {
        return 0;
    }

    /** The id of the torch button that the library would switch, 0 for none. */
    public int getIvTorchId() {
        return 0;
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }
}
