/*
 * Shows a payment-receiving QR code for the current account and lets the user attach an amount and
 * remark, clear them, or save the code image to the device gallery. On creation it builds the
 * view, registers for the setReceiptAmount notification and requests a code with no amount. Every
 * request goes through getQrcode; a successful response is drawn on the UI thread as a QR code
 * with the user's avatar in the middle, and the amount labels are updated. The visibility of the
 * amount label decides whether the action button opens the amount editor or clears the amount, and
 * a setReceiptAmount notification carrying an amount and remark starts a new request. Saving needs
 * the write-storage permission, which is requested first if missing.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.zxing.util.CodeUtils;
import com.legocity.longchat.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.util.BitmapUtils;

public class ReceiptQrcodeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Request code passed with the storage permission request; the result handler does not compare
     * against it and re-checks the permission instead.
     */
    private static final int REQUEST_CODE = 1;
    private ImageView ivQrcodePhoto;
    private TextView tvAmount;
    private TextView tvRemark;
    private TextView tvActionAmount;

    /**
     * Custom toast built lazily on the first successful save and reused afterwards.
     */
    private Toast mToast;

    /**
     * Amount and remark of the last code the server returned; they are assigned only when a
     * request succeeds.
     */
    private int mQrcodeAmount;
    private String mQrcodeRemark;

    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);

        actionBar.setBackButtonImage(R.drawable.ic_white_back);
        actionBar.setBackgroundColor(Color.parseColor("#3A80F5"));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ReceiptQrcode", R.string.ReceiptQrcode));
        actionBar.setTitleColor(Color.WHITE);

        FrameLayout rootLayout = new FrameLayout(context);
        fragmentView = rootLayout;

        LayoutInflater lf = LayoutInflater.from(context);
        View layoutView = lf.inflate(R.layout.activity_receipt_qrcode, null);
        rootLayout.addView(layoutView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back button and closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        initView(layoutView);
        // The observer is removed in onFragmentDestroy, so notifications stop reaching this
        // fragment once it is destroyed.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.setReceiptAmount);
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.setReceiptAmount);
    }

    private void initView(View view) {
        ivQrcodePhoto = view.findViewById(R.id.ivQrcodePhoto);
        tvAmount = view.findViewById(R.id.tvAmount);
        tvAmount.setVisibility(View.GONE);

        tvRemark = view.findViewById(R.id.tvRemark);
        tvRemark.setVisibility(View.GONE);

        tvActionAmount = view.findViewById(R.id.tvActionAmount);
        // A visible amount label means the current code carries an amount. In that case a click
        // requests a plain code with (0, null), and its success clears the labels. Otherwise the
        // click opens the amount editor.
        tvActionAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAmount.isShown()) {
                    getQrcode(0, null);
                } else {
                    launchEditAmount();
                }
            }
        });
        view.findViewById(R.id.tvSaveToPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSdcardPermission();
            }
        });
        ivQrcodePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Initial load asks for a code without amount or remark.
        getQrcode(0, null);
    }

    private void resetQrcode() {
    }

    private void launchEditAmount() {
        //choose amount
        presentFragment(new EditAmountActivity());
    }

    /**
     * Puts the labels back into the no-amount state. It is reached through setReceiptAmount
     * whenever the returned amount is zero or negative.
     */
    private void clearAmount() {
        //手动清除金额，和添加金额请求无关
        tvAmount.setVisibility(View.GONE);
        tvRemark.setVisibility(View.GONE);
        tvActionAmount.setText(LocaleController.getString("EditAmount", R.string.EditAmount));
        tvActionAmount.setCompoundDrawablesWithIntrinsicBounds(null,
                tvActionAmount.getResources().getDrawable(R.drawable.ic_edit_amount), null, null);
    }


    /**
     * Returns early if the activity is gone, because the loading dialog needs it. The network
     * callback runs off the UI thread, so its handling is posted back with runOnUIThread. The
     * dialog is dismissed in both the success and error branches.
     */
    private void getQrcode(final int amount, final String remark) {
        Activity ctx = getParentActivity();
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.show();

        TLRPC.TL_PaymentQRCodeReq paymentQrcode = new TLRPC.TL_PaymentQRCodeReq();
        paymentQrcode.amount = amount;
        paymentQrcode.remarks = remark;
        ConnectionsManager.getInstance(currentAccount).sendRequest(paymentQrcode, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        if (error == null) {
                            mQrcodeAmount = amount;
                            mQrcodeRemark = remark;
                            // The cast assumes a TL_QRCodeInfoResp. A null response or an empty
                            // qrcode_url leaves the previous image and labels unchanged.
                            handleQrcodeResp((TLRPC.TL_QRCodeInfoResp) response, amount, remark);
                        } else {
                            // Falls back to a localized generic message so the toast never shows
                            // empty text.
                            if (TextUtils.isEmpty(error.text)) {
                                error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
                            }
                            if (getParentActivity() != null) {
                                Toast.makeText(getParentActivity(), error.text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            }
        });
    }

    private void handleQrcodeResp(final TLRPC.TL_QRCodeInfoResp resp, final int amount, final String remark) {
        if (resp == null || TextUtils.isEmpty(resp.qrcode_url)) {
            return;
        }
        // Bitmap generation and the label update are posted to the image view's queue, so they run
        // on the UI thread after the current frame.
        ivQrcodePhoto.post(new Runnable() {
            @Override
            public void run() {
                Bitmap qrcdoeBitmap = getQrcdoeBitmap(resp.qrcode_url);
                ivQrcodePhoto.setImageBitmap(qrcdoeBitmap);
                setReceiptAmount(amount, remark);
            }
        });
    }

    private void setReceiptAmount(int amount, String remark) {

        if (amount > 0) {
            // The amount is in hundredths, so 1234 is shown as "¥ 12.34". Locale.CHINA keeps a dot
            // as the decimal separator.
            tvAmount.setText(String.format(Locale.CHINA, "¥ %.2f", (float) amount / 100));
            tvAmount.setVisibility(View.VISIBLE);

            tvRemark.setText(remark);
            // The remark line is hidden when the remark is null or empty, even if an amount is
            // set.
            tvRemark.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);

            tvActionAmount.setText(LocaleController.getString("ClearAmount", R.string.ClearAmount));
            tvActionAmount.setCompoundDrawablesWithIntrinsicBounds(null,
                    tvActionAmount.getResources().getDrawable(R.drawable.ic_close_black), null, null);
        } else {
            clearAmount();
        }
    }

    /**
     * Builds a 1000-pixel QR code for the url with the user's avatar as the centre logo. The small
     * photo is preferred over the big one. If the file cannot be decoded, or there is no photo,
     * the launcher icon is used instead.
     */
    private Bitmap getQrcdoeBitmap(String url) {
        Bitmap imageBitmap = null, roundBitmap;

        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        // Assumes a logged-in user; currentUser is dereferenced without a check.
        TLRPC.UserProfilePhoto du = currentUser.photo;
        if (du == null) {
            imageBitmap = null;
        } else if (du.photo_small != null) {
            imageBitmap = BitmapFactory.decodeFile(FileLoader.getPathToAttach(du.photo_small, true).toString());
        } else if (du.photo_big != null) {
            imageBitmap = BitmapFactory.decodeFile(FileLoader.getPathToAttach(du.photo_big, true).toString());
        }

        if (imageBitmap == null) {
            imageBitmap = BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.ic_launcher);
        } else {
            // crop the avatar to a centered square
            int wh = Math.min(imageBitmap.getHeight(), imageBitmap.getWidth());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.outWidth = wh;
            newOpts.outHeight = wh;
            imageBitmap = Bitmap.createBitmap(imageBitmap, (imageBitmap.getWidth() - wh) / 2,
                    (imageBitmap.getHeight() - wh) / 2, wh, wh, null, false);
        }
        // The square is rounded by BitmapUtils with factor 2.0 before it is embedded in the code.
        roundBitmap = BitmapUtils.round(imageBitmap, 2.0F);
        return CodeUtils.createQRCode(url, 1000, roundBitmap);
    }

    private void checkSdcardPermission() {
        // With the permission already granted, saving starts at once; otherwise the system dialog
        // is shown and saving continues in onRequestPermissionsResultFragment.
        if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrcode();
        } else {
            ActivityCompat.requestPermissions(getParentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);

        // Checks the current permission state rather than grantResults, so a grant always leads to
        // a save and a denial shows the storage-permission toast.
        if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrcode();
        } else {
            Toast.makeText(getParentActivity(), LocaleController.getString("PermissionStorage", R.string.PermissionStorage), Toast.LENGTH_LONG).show();
        }
    }

    private void saveQrcode() {
        // The name is lc_ followed by a timestamp to the second, so two saves within the same
        // second get the same display name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String fileName = "lc_" + simpleDateFormat.format(new Date()) + ".jpg";
        String saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName).getAbsolutePath();
        OutputStream fos = null;
        try {
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getParentActivity().getContentResolver();
            // The DATA column points at the public DCIM folder, and MediaStore creates the row
            // that the stream below writes into.
            values.put(MediaStore.MediaColumns.DATA, saveFile);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() + "");
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                fos = contentResolver.openOutputStream(uri);
                if (fos != null) {
                    // Takes the image from the view's drawing cache, so the saved file is what is
                    // on screen. The copy is made before the cache is disabled again.
                    ivQrcodePhoto.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(ivQrcodePhoto.getDrawingCache());
                    ivQrcodePhoto.setDrawingCacheEnabled(false);
                    // Writes a JPEG at quality 100. The bitmap is recycled after the flush, and
                    // the tip toast appears only after a successful write.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    bitmap.recycle();
                    showTipsToast();
                }
            }
        } catch (Exception e) {
            // Any failure while inserting or writing is only printed; the user sees no toast in
            // that case.
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, whether or not the write succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    FileLog.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * The toast is created once with a centred custom layout, and showing it is posted with
     * runOnUiThread.
     */
    private void showTipsToast() {
        if (mToast == null) {
            Activity activity = getParentActivity();
            View layoutView = LayoutInflater.from(activity).inflate(R.layout.toast_tips, null, false);
            mToast = new Toast(activity);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(layoutView);
        }
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.setReceiptAmount) {
            // The notification's arguments are expected as an Integer amount followed by a String
            // remark; other types would fail the casts.
            int amount = (Integer) args[0];
            String remark = (String) args[1];
            // Requests a new code carrying the chosen amount and remark. The labels switch only
            // after the server answers successfully.
            getQrcode(amount, remark);
        }
    }
}
