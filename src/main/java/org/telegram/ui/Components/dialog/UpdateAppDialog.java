/*
 * Offers an app update described by a TLRPC.TL_help_appUpdate and, when accepted, downloads and
 * installs it. Tapping update first ensures storage permission, then downloadApk starts a worker
 * thread that streams the APK into a local file and writes progress and byte counts that mHandler
 * reads to redraw the bar. At end of stream DOWN_OVER asks for install permission on Android O and
 * later, and installApk checks the APK's package name and signatures before opening the system
 * installer. The host Activity must forward onRequestPermissionsResult and onActivityResult, or
 * the flow stalls after a permission prompt.
 */
package org.telegram.ui.Components.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;

public class UpdateAppDialog extends Dialog {
    private TextView mTvTitle;
    private TextView mTvVersion;
    private TextView mTvContent;
    private LinearLayout mLlButton;
    private TextView mTvCancel;
    private TextView mTvUpdateNow;
    private LinearLayout mLlProgress;
    private ProgressBar mPbProgress;
    private TextView mTvProgress;

    /**
     * The host Activity receives the permission request and the settings result, so its callbacks
     * must be passed back to this dialog.
     */
    private Activity mContext;
    /**
     * These request codes are what the forwarded callbacks compare against to tell which result
     * belongs to this dialog.
     */
    private int REQUEST_CODE_APP_INSTALL = 10001;
    private static final int WS_PERMISSION = 10002;

    /**
     * This value is used only when no update object is given; otherwise onCreate replaces it with
     * appUpdate.url.
     */
    private String apkUrl = "http://gdown.baidu.com/data/wisegame/55dc62995fe9ba82/jinritoutiao_448.apk";

    private File mApkFile;
    private boolean interceptFlag = false;
    /**
     * Percent downloaded, from 0 to 100. The download thread writes it, and mHandler reads it;
     * currentLenth and totalLength below hold the byte counts shown beside the bar.
     */
    private int progress;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    private DownloadManager mDownloadManager;
    private long mReqId;

    private int totalLength = 0;
    private int currentLenth = 0;
    private TLRPC.TL_help_appUpdate appUpdate;

    public UpdateAppDialog(Activity context,TLRPC.TL_help_appUpdate appUpdate){
        super(context, R.style.common_dialog_no_frame);
        mContext = context;
        this.appUpdate = appUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);

        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(LocaleController.getString("NewVersionFound",R.string.NewVersionFound));
        mTvVersion = findViewById(R.id.tv_version);
        mTvContent = findViewById(R.id.tv_content);
        mLlButton = findViewById(R.id.ll_button);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("NextReminder",R.string.NextReminder));
        mTvUpdateNow = findViewById(R.id.tv_update_now);
        mTvUpdateNow.setText(LocaleController.getString("UpdateImmediately",R.string.UpdateImmediately));
        mLlProgress = findViewById(R.id.ll_progress);
        mPbProgress = findViewById(R.id.pb_progress);
        mTvProgress = findViewById(R.id.tv_progress);

        if (null!= appUpdate) {
            mTvVersion.setText(appUpdate.version);
            mTvContent.setText(appUpdate.text);
            // ForceUpdate 0 keeps the cancel link visible; any other value hides it, leaving
            // update as the only choice.
            if (0==appUpdate.ForceUpdate){
                mTvCancel.setVisibility(View.VISIBLE);
            }else {
                mTvCancel.setVisibility(View.GONE);
            }
            apkUrl = appUpdate.url;
        }

        init();
    }

    private void init() {

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNoPrompt is static state on ApplicationLoader, so this choice outlives the
                // dialog instance.
                ApplicationLoader.isNoPrompt=true;
                dismiss();
            }
        });

        mTvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Above API 21 storage permission is checked at runtime. When it is missing, the
                // download waits for onRequestPermissionsResult, which the host Activity must
                // forward.
                if (Build.VERSION.SDK_INT>21){
                    int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        // 缺少权限，进行权限申请
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WS_PERMISSION);
                    }else{
                        // Hiding the buttons before downloading also keeps a second tap from
                        // starting a second download thread.
                        mLlButton.setVisibility(View.GONE);
                        mLlProgress.setVisibility(View.VISIBLE);
                        downloadApk();
                    }
                }else{
                    mLlButton.setVisibility(View.GONE);
                    mLlProgress.setVisibility(View.VISIBLE);
                    downloadApk();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    /**
     * The result code is ignored. DOWN_OVER is sent again so that mHandler checks
     * canRequestPackageInstalls itself, and if installs are still not allowed the settings page
     * opens again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 兼容8.0安装位置来源的权限
        if (requestCode == REQUEST_CODE_APP_INSTALL) {
            mHandler.sendEmptyMessage(DOWN_OVER);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WS_PERMISSION:
                // Only the first result decides, which is READ_EXTERNAL_STORAGE as requested in
                // init. A cancelled request arrives with an empty array and counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLlButton.setVisibility(View.GONE);
                    mLlProgress.setVisibility(View.VISIBLE);
                    downloadApk();
                }else{
                    ToastUtil.show("请允许读写权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查8.0的未知来源软件安装权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Formats a byte count in 1024-based units with one decimal place, using the largest unit the
     * size reaches. For example, 1536 gives 1.5KB, 1024 gives 1.0KB and 5242880 gives 5.0MB, while
     * 500 gives 500B. Zero or a negative size, such as an unknown length of -1, gives 0B.
     */
    public static String getNetFileSize(long size) {
        StringBuffer bytes = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0");
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0 * 1024.0));
            bytes.append(format.format(i)).append("GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0));
            bytes.append(format.format(i)).append("MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            bytes.append(format.format(i)).append("KB");
        } else if (size < 1024) {
            if (size <= 0) {
                bytes.append("0B");
            } else {
                bytes.append((int) size).append("B");
            }
        }
        return bytes.toString();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * updates sent from the download thread run there. Each 1 KB chunk sends a DOWN_UPDATE, so a 2
     * MB file queues about 2048 redraws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mPbProgress.setProgress(progress);
                    mTvProgress.setText(getNetFileSize(currentLenth)+"/"+getNetFileSize(totalLength));
                    break;
                case DOWN_OVER:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without install permission the handler returns early, and the install is
                        // retried from onActivityResult; the downloaded file stays in place
                        // meanwhile.
                        if (!isHasInstallPermissionWithO(mContext)) {
                            startInstallPermissionSettingActivity(mContext);
                            return;
                        }
                        installApk();
                    }else {
                        installApk();
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 下载更新包
     */
    public void downloadApk() {
        // The APK goes to a fixed file name inside the app-specific external files directory for
        // the given type. An existing file is reused, and FileOutputStream overwrites it from the
        // start.
        mApkFile = new File(mContext.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath(), "longchat.apk");

        if (!mApkFile.exists()) {
            try {
                mApkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 启动新线程下载软件
        new Thread(mdownApkRunnable).start();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.connect();
                // getContentLength returns -1 when the server sends no length, and the size label
                // then shows 0B for the total.
                int length = conn.getContentLength();
                totalLength = length;

                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(mApkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                int temLength = 0;
                do {
                    int numread = is.read(buf);
                    // Math.max keeps the -1 returned at end of stream from lowering the totals, so
                    // count and temLength always hold the same byte count.
                    count += Math.max(numread, 0);
                    temLength += Math.max(numread, 0);
                    // For a 2 MB download with 512 KB read, progress is 524288 / 2097152 × 100 =
                    // 25, truncated to an int.
                    currentLenth = temLength;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);

                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // The end check comes after the progress message. As a result, the last
                    // DOWN_UPDATE, carrying the full byte count, is queued before DOWN_OVER and
                    // the bar is redrawn before the install step.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);//循环判断是否继续下载
                fos.close();
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Bring the buttons back so the user can try the download again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLlProgress.setVisibility(View.GONE);
                        mLlButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Returns true only when the archive declares this app's own package name and carries a
     * non-empty signature set equal to the installed app's. Comparing sets ignores order, so the
     * same signatures in another order still match. Any exception, such as an unreadable archive,
     * gives false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0 || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk() {
        // A rejected APK is deleted, and the buttons come back so the user can download again.
        if (!isSignedLikeInstalledApp(mApkFile)) {
            if (mApkFile != null) {
                mApkFile.delete();
            }
            mLlProgress.setVisibility(View.GONE);
            mLlButton.setVisibility(View.VISIBLE);
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        // Below API 24 a file Uri is passed. From API 24 a FileProvider content Uri is used, and
        // its authority, packageName plus ".provider", must match a provider declared for this app
        // or getUriForFile throws. The grant flags let the installer open that Uri.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(mApkFile);
        } else {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", mApkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");


        mContext.startActivity(intent);
        // The app process ends half a second after the installer is launched, so no code after
        // installApk should expect to run.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        },500);
    }
}
