/*
 * Shows a QR code for either the signed-in user or a group chat, chosen by the user_id and chat_id
 * arguments, and lets the user reset it or save it to the gallery. createView sets up the action
 * bar and inflates the layout, then initView fills in the name and avatar and at once asks the
 * server for the code through getQrcode. The initial fetch and a reset both end in
 * handleQrcodeResp, which turns the returned URL into a QR bitmap with the avatar as its center
 * icon. Saving first checks storage permission, and the permission callback retries saveQrcode,
 * which snapshots the code container into a JPEG registered with MediaStore.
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.util.BitmapUtils;

/**
 * 1. 我的二维码 和 群二维码
 * 2. 重置操作
 */
public class QrcodeActivity extends BaseFragment {

	/**
	 * Bundle keys read in the constructor; a missing key yields 0.
	 */
	private final static String KEY_USER_ID = "user_id";
	private final static String KEY_CHAT_ID = "chat_id";

	/**
	 * Passed to requestPermissions; the result callback does not compare it and instead rechecks
	 * the permission itself.
	 */
	private final static int REQUEST_CODE = 1;

	/**
	 * user_id above 0 selects user mode; otherwise chat_id names the group, and getOwnerId takes
	 * its absolute value.
	 */
	private int user_id;
	private int chat_id;

	private View rlContainer; // 二维码区域
	private ImageView ivQrcodePhoto;
	private BackupImageView ivHeadPhoto;
	private TextView mTvTips;

	/**
	 * Toast and dialog are built on first use and reused on later clicks.
	 */
	private Toast mToast;
	private MessageDialog mDialog;

	public QrcodeActivity(Bundle args) {
		super(args);
		user_id = arguments.getInt(KEY_USER_ID, 0);
		chat_id = arguments.getInt(KEY_CHAT_ID, 0);
	}

	@Override
	public View createView(Context context) {
		Theme.createProfileResources(context);
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));
		// With both ids at 0, no title is set.
		if (user_id > 0) {
			actionBar.setTitle(LocaleController.getString("MyQrcode", R.string.MyQrcode));
		} else if (chat_id != 0) {
			actionBar.setTitle(LocaleController.getString("GroupQrCode", R.string.GroupQrCode));
		}

		FrameLayout frameLayout = new FrameLayout(context);
		// fragmentView is the root that BaseFragment displays; the inflated layout fills it.
		fragmentView = frameLayout;

		View view = LayoutInflater.from(context).inflate(R.layout.activity_qrcode, null);

		frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

			@Override
			public void onItemClick(int id) {
				// Id -1 is handled as the back button; other ids are ignored.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		initView(view);

		return fragmentView;
	}

	private void initView(View view) {
		rlContainer = view.findViewById(R.id.rlContainer);
		ivQrcodePhoto = view.findViewById(R.id.ivQrcodePhoto);
		ivHeadPhoto = view.findViewById(R.id.ivHeadPhoto);
		ivHeadPhoto.setRoundRadius(AndroidUtilities.dp2(8.0F));
		mTvTips = view.findViewById(R.id.tvTips);
		TextView tvName = view.findViewById(R.id.tvName);
		if (user_id > 0) {
			mTvTips.setText(LocaleController.getString("ScanQrcodeAddFriend", R.string.ScanQrcodeAddFriend));

			// User mode always shows the current account's own user, whatever positive user_id was
			// passed.
			TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
			tvName.setText(user.first_name);
			if (user.photo != null) {
				TLRPC.FileLocation photo_small = user.photo.photo_small;
				TLRPC.FileLocation photo_big = user.photo.photo_big;
				AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
				avatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));
				ivHeadPhoto.setImage(photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
				// The small avatar is hidden while PhotoViewer is showing the matching big photo.
				ivHeadPhoto.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photo_big), false);
			}
		} else {
			// The chat is read from the MessagesController cache and used without a null check.
			TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
			tvName.setText(chat.title.trim());
			TLRPC.FileLocation photo_small = null;
			TLRPC.FileLocation photo_big = null;
			if (chat.photo != null) {
				photo_small = chat.photo.photo_small;
				photo_big = chat.photo.photo_big;
			}
			AvatarDrawable avatarDrawable = new AvatarDrawable();
			avatarDrawable.setProfile(true);
			avatarDrawable.setInfo(chat);
			ivHeadPhoto.setImage(photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default_group));
			ivHeadPhoto.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photo_big), false);
		}

		view.findViewById(R.id.tvReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showResetDialog();
			}
		});
		view.findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkSdcardPermission();
			}
		});

		// Called last because the response handler writes into ivQrcodePhoto and mTvTips, which
		// must be assigned by then.
		getQrcode();
	}

	/**
	 * Example: user_id 42 gives 42; user_id 0 with chat_id -123 gives 123.
	 */
	private int getOwnerId() {
		return user_id > 0 ? user_id : Math.abs(chat_id);
	}


	private void getQrcode() {
		LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
		loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
		loadingDialog.show();

		TLRPC.TL_admin_getQRCodeInfo req = new TLRPC.TL_admin_getQRCodeInfo();
		req.owner_id = getOwnerId();
		req.qrcode_no = "";

		ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
			@Override
			public void run(final TLObject response, final TLRPC.TL_error error) {
				// The delegate may run off the main thread, so dismissing the dialog and showing
				// toasts are moved to the UI thread.
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						if (error == null) {
							handleQrcodeResp((TLRPC.TL_QRCodeInfoResp) response);
						} else {
							// An empty server message is replaced by the localized UnknownError
							// text so the toast is never blank.
							if (TextUtils.isEmpty(error.text)) {
								error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
							}
							Toast.makeText(getParentActivity(), error.text, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	private void handleQrcodeResp(final TLRPC.TL_QRCodeInfoResp resp) {
		// A null response or empty URL returns silently, leaving any previous QR image in place.
		if (resp == null || TextUtils.isEmpty(resp.qrcode_url)) {
			return;
		}

		ivQrcodePhoto.post(new Runnable() {
			@Override
			public void run() {
				if (chat_id != 0) {
					// Only group mode shows the expiry date; user mode keeps the add-friend hint
					// set in initView.
					mTvTips.setText(String.format("该二维码7天内（%s）有效", getTime(resp.qrcode_until)));
				}
				ivQrcodePhoto.setImageBitmap(getQrcdoeBitmap(resp.qrcode_url));
			}
		});
	}

	private String getTime(int qrcode_until) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		// qrcode_until is in seconds; multiplying by 1000L widens to long first, since a value
		// like 1,700,000,000 times 1000 would overflow int.
		return sdf.format(new Date(qrcode_until * 1000L));
	}

	/**
	 * Picks the center icon: the small avatar first, then the big one, decoded from the local
	 * cache path; decodeFile returns null when the file is not there, which falls through to the
	 * bundled default drawable.
	 */
	private Bitmap getQrcdoeBitmap(String content) {
		TLRPC.FileLocation photo_small = null;
		TLRPC.FileLocation photo_big = null;
		if (user_id > 0) {
			TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
			if (user.photo != null) {
				photo_small = user.photo.photo_small;
				photo_big = user.photo.photo_big;
			}
		} else {
			TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
			if (chat.photo != null) {
				photo_small = chat.photo.photo_small;
				photo_big = chat.photo.photo_big;
			}
		}

		Bitmap icon = null;
		if (photo_small != null) {
			icon = BitmapFactory.decodeFile(FileLoader.getPathToAttach(photo_small, true).toString());
		} else if (photo_big != null) {
			icon = BitmapFactory.decodeFile(FileLoader.getPathToAttach(photo_big, true).toString());
		}

		if (icon == null) {
			if (user_id > 0) {
				icon = BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.ic_head_default);
			} else {
				icon = BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.ic_head_default_group);
			}
		} else {
			int width = icon.getWidth();
			int height = icon.getHeight();
			// Crops the centered square on the shorter side: a 200x120 photo gives nSize 120, x
			// offset (200-120)/2 = 40 and y offset 0.
			int nSize = height > width ? width : height;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outWidth = nSize;
			options.outHeight = nSize;
			icon = Bitmap.createBitmap(icon, (width - nSize) / 2, (height - nSize) / 2, nSize, nSize, null, false);
		}
		// The icon gets rounded corners of dp2(2), then the content is encoded as a 1000-pixel QR
		// code with that icon.
		icon = BitmapUtils.round(icon, AndroidUtilities.dp2(2.0F));
		return CodeUtils.createQRCode(content, 1000, icon);
	}

	private void resetQrcode() {
		final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
		loadingDialog.show();

		TLRPC.TL_QRCodeRefreshReq req = new TLRPC.TL_QRCodeRefreshReq();
		req.peer_id = getOwnerId();
		// peer_type is 1 in user mode and 4 otherwise, paired with the same owner id that
		// getQrcode sends.
		req.peer_type = user_id > 0 ? 1 : 4;
		if (user_id > 0) {
			// The access hash comes from the current user or the cached chat, matching the mode
			// chosen above.
			req.access_hash = UserConfig.getInstance(currentAccount).getCurrentUser().access_hash;
		} else {
			req.access_hash = MessagesController.getInstance(currentAccount).getChat(chat_id).access_hash;
		}

		ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
			@Override
			public void run(final TLObject response, final TLRPC.TL_error error) {
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						if (error == null) {
							// A reset is handled like the first fetch, so the new code and expiry
							// replace the shown ones.
							handleQrcodeResp((TLRPC.TL_QRCodeInfoResp) response);
						} else {
							if (TextUtils.isEmpty(error.text)) {
								error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
							}
							Toast.makeText(getParentActivity(), error.text, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	private void showResetDialog() {
		// The dialog and its listener are created once; only the positive button triggers
		// resetQrcode.
		if (mDialog == null) {
			mDialog = new MessageDialog(getParentActivity());
			mDialog.setMessageContent("重置二维码会导致之前的二维码失效，是否重置");
			mDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
				@Override
				public void onClick(boolean isPositive) {
					if (isPositive) {
						resetQrcode();
					}
				}
			});
		}

		mDialog.show();
	}

	private void checkSdcardPermission() {
		// With permission already granted the save runs at once; otherwise the result arrives in
		// onRequestPermissionsResultFragment.
		if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
			== PackageManager.PERMISSION_GRANTED) {
			saveQrcode();
		} else {
			ActivityCompat.requestPermissions(getParentActivity(),
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
		// Rechecks the permission rather than reading grantResults, so a grant from any request
		// leads to a save and a denial to a hint toast.
		if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
			== PackageManager.PERMISSION_GRANTED) {
			saveQrcode();
		} else {
			Toast.makeText(getParentActivity(),
				LocaleController.getString("PermissionStorage", R.string.PermissionStorage), Toast.LENGTH_LONG).show();
		}
	}

	private void saveQrcode() {
		String fileName = "lc_";
		// Name is lc_ plus a yyyyMMddHHmmss timestamp under the public DCIM directory.
		String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		fileName = fileName + "" + dateTime + ".jpg";
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
		String filePath = file.getAbsolutePath();
		OutputStream outputStream = null;
		try {
			ContentValues values = new ContentValues();
			ContentResolver cResolver = getParentActivity().getContentResolver();
			// MediaStore insert registers the image and returns the URI to write into; a null URI
			// or stream ends the save without a message.
			values.put(MediaStore.Images.Media.DATA, filePath);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + "");
			Uri uri = cResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				return;
			}
			outputStream = cResolver.openOutputStream(uri);
			if (outputStream == null) {
				return;
			}

			// The drawing cache captures the container as currently drawn, and it is copied before
			// the cache is disabled because disabling it releases the cached bitmap.
			rlContainer.setDrawingCacheEnabled(true);
			Bitmap bmp = rlContainer.getDrawingCache();
			Bitmap viewBitmap = Bitmap.createBitmap(bmp);
			rlContainer.setDrawingCacheEnabled(false);

			// Written as JPEG at quality 100; the copy is recycled once the stream is flushed.
			viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			viewBitmap.recycle();

			// The success toast appears only when every step above succeeded; an exception just
			// prints its stack trace.
			showTipsToast();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here on both success and failure; the early returns leave it
			// null, so nothing is closed then.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					FileLog.e(Log.getStackTraceString(e));
				}
			}
		}
	}

	private void showTipsToast() {
		if (mToast == null) {
			Activity context = getParentActivity();
			View view = LayoutInflater.from(context).inflate(R.layout.toast_tips, null, false);
			mToast = new Toast(context);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setView(view);
		}
		// Showing is posted to the UI thread through the activity.
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.show();
			}
		});
	}
}
