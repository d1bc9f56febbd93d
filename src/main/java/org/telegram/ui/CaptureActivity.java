/*
 * Provides a QR code scanning screen on top of the zxing-based capture activity, with a torch
 * toggle, a back button and decoding of a QR code from a gallery image. onCreate wires the buttons
 * and sizes a guide view. A gallery pick comes back through onActivityResult, which loads the
 * image as a Bitmap and hands it to decodeQrcode. Decoding runs on a pool thread: a found code
 * ends the activity with RESULT_OK and the text in the SCAN_RESULT extra, and a miss shows a toast
 * through showErrorTips on the UI thread.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.legocity.longchat.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.util.QrcodeUtils;

/**
 * 扫一扫界面
 */
public class CaptureActivity extends com.king.zxing.CaptureActivity {
    //打开相册code
    private static final int REQUEST_CODE_IMAGE = 1;

    /**
     * 初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up after super.onCreate, so they must exist in the layout returned
        // by getLayoutId.
        final TextView tvFlashlight = findViewById(R.id.tvFlashlight);
        findViewById(R.id.lvTorch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state tracks the torch: unselected means off, so a click
                // turns it on, shows the close label, then marks the button selected.
                getCaptureHelper().getCameraManager().setTorch(!v.isSelected());
                if (v.isSelected()){
                    tvFlashlight.setText(LocaleController.getString("OpenFlashlight", R.string.OpenFlashlight));
                } else {
                    tvFlashlight.setText(LocaleController.getString("CloseFlashlight", R.string.CloseFlashlight));
                }
                v.setSelected(!v.isSelected());
            }
        });

        findViewById(R.id.ivGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image type lets the user pick any image; the result
                // arrives in onActivityResult under REQUEST_CODE_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });

        findViewById(R.id.icBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The guide view ends at the bottom of a square of side size centred vertically; e.g. a
        // 1080x1920 screen gives size 675, topHeight 622 and a guide height of 1297.
        final int size = (int) (displayMetrics.widthPixels * 0.625f);
        int topHeight = (displayMetrics.heightPixels - size) / 2;
        int bottomHeight = topHeight + size;
        View vwGuide = findViewById(R.id.vwGuide);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vwGuide.getLayoutParams();
        layoutParams.height = bottomHeight;
        vwGuide.setLayoutParams(layoutParams);
    }

    /**
     * 获取相册中的图片
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FileLog.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The checks run from cheapest to most costly and each logs and returns, so decodeQrcode
        // only ever gets a non-null Bitmap.
        if (Activity.RESULT_OK != resultCode){
            FileLog.d("not select image");
            return;
        }
        if (REQUEST_CODE_IMAGE != requestCode){
            FileLog.d("error request code : " + requestCode);
            return;
        }
        if (null == data) {
            FileLog.d("select image Intent is null");
            return;
        }
        Uri selectedImage = data.getData();
        if (null == selectedImage) {
            FileLog.d("select image Uri is null");
            return;
        }

        Bitmap bitmap = null;
        // Throwable is caught so that an unreadable Uri or a failed decode only logs and falls
        // through to the null check below.
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
        } catch (Throwable e) {
            FileLog.e(e);
        }
        if (null == bitmap) {
            FileLog.d("select image Bitmap is null");
            return;
        }
        decodeQrcode(bitmap);
    }

    /**
     * 识别图片中的二维码
     * @param bitmap
     */
    private void decodeQrcode(final Bitmap bitmap) {
        // Decoding a full-size bitmap can be slow, so it runs on the AsyncTask pool rather than
        // the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                //解析二维码
                Result result = QrcodeUtils.decodeQrcode(bitmap);
                if (result != null){
                    //解析成功
                    Intent intent = new Intent();
                    // The caller reads the decoded text from the SCAN_RESULT extra.
                    intent.putExtra("SCAN_RESULT", result.getText());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    FileLog.e("not find qrcode");
                    showErrorTips(LocaleController.getString("NotFoundQrcode", R.string.NotFoundQrcode));
                }
            }
        });
    }

    /**
     * 提示错误信息
     * @param msg
     */
    private void showErrorTips(final String msg) {
        // A Toast must be shown from the main thread, and this is called from the decoding pool
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getIvTorchId() {
        // Returns 0 instead of a view id; the torch is toggled by the lvTorch listener set in
        // onCreate.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }
}
