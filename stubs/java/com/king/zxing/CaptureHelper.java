package com.king.zxing;

import com.king.zxing.camera.CameraManager;

/**
 * Stand-in for the ZXing-lite library's capture helper: holds the (camera-less) camera manager.
 */
public class CaptureHelper {

    private final CameraManager cameraManager = new CameraManager();

    public CameraManager getCameraManager() {
        return cameraManager;
    }
}
