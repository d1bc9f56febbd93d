package com.king.zxing.camera;

/**
 * Stand-in for the ZXing-lite library's camera manager: there is no camera here, so it only keeps
 * the torch state asked for.
 */
public class CameraManager {

    private boolean torch;

    /**
     * Only kept here; the library's switches the camera's flash.
     */
    public void setTorch(boolean on) {
        torch = on;
    }
}
