/*
 * Keeps the app in the foreground by posting a persistent notification each time the service is
 * started. onStartCommand builds the notification's large icon from the current account's cached
 * profile photo, which createCircleBitmap crops to a circle. If no cached photo is found, it uses
 * the round launcher icon instead, then calls startForeground. Tapping the notification opens
 * LaunchActivity, and dismissing it fires a PendingIntent that starts this service again.
 * onDestroy takes the notification down.
 */
package org.telegram.messenger.support.customtabsclient.shared;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

public class KeepAliveService extends Service {
    /**
     * One plain Binder is shared by every bind, so binding gives a connection to the service but
     * no callable interface.
     */
    private static final Binder sBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which only a centered circle of the
     * source stays visible; the source bitmap is only read.
     */
    private static Bitmap createCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The diameter is the shorter side, so for a 200x100 photo the circle is centered at (100,
        // 50) with radius 50 and the wider sides are cut away.
        int tempRecId = width > height ? height : width;
        canvas.drawCircle(width / 2, height / 2, tempRecId / 2, paint);
        // SRC_IN keeps the photo's pixels only where the circle was already drawn, leaving the
        // rest of the output transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();
        return output;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        Intent mainIntent = new Intent(this, LaunchActivity.class);
        Intent deleteIntent = new Intent(this, KeepAliveService.class);
        String name = KeepAliveService.class.getName();
        Bitmap tempBitmap = null;
        // Only files already in the media cache are read and nothing is downloaded here; the big
        // photo is tried first, then the small one.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        if (user != null && user.photo != null) {
            TLRPC.FileLocation file = user.photo.photo_big;
            if (file != null) {
                // The cache file name is volume_id, an underscore, local_id and ".jpg", so volume
                // 5 with local id 7 gives 5_7.jpg.
                File f = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), file.volume_id + "_" + file.local_id + ".jpg");
                if (f.exists()) {
                    tempBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                }
            }
            if (tempBitmap == null) {
                file = user.photo.photo_small;
                if (file != null) {
                    File f = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), file.volume_id + "_" + file.local_id + ".jpg");
                    if (f.exists()) {
                        tempBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                }
            }
        }
        // The launcher icon fallback is used as it is, while a found profile photo is always
        // cropped to a circle.
        if (tempBitmap == null) {
            tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_round);
        } else {
            tempBitmap = createCircleBitmap(tempBitmap);
        }
        String notifiTitle = "";
        CharSequence notifiContentText = getText(R.string.keepAliveTips);
        // Dismissing the notification runs the delete PendingIntent, which starts this service
        // again and so reposts the notification.
        builder.setLargeIcon(tempBitmap).setContentTitle(notifiTitle).setSmallIcon(R.drawable.ic_notification).setAutoCancel(false).setContentText(notifiContentText).setDeleteIntent(PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setWhen(System.currentTimeMillis());
        // From Android O a notification needs a channel; the class name serves as its id, and the
        // channel is created only when absent, with high importance but no lights, vibration,
        // badge or sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManage = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = mNotificationManage.getNotificationChannel(name);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(name, getResources().getString(R.string.keepAlive), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                mNotificationManage.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId(name);
        }
        Notification temp = builder.build();
        // Assigning flags replaces whatever the builder set, making the notification ongoing and
        // not clearable by the user.
        temp.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        temp.sound = null;
        // Notification id 1 is reused, so repeated start commands update the same notification
        // instead of adding new ones.
        startForeground(1, temp);
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is never read, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
