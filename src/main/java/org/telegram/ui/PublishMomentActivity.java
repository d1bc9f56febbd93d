/*
 * Builds the screen for composing and publishing a moment: a text field, a three-column grid of up
 * to nine chosen photos, a location picker and a visibility range. mPhotoList backs the grid and,
 * while fewer than nine photos are chosen, ends with an empty-string placeholder that acts as the
 * add-photo cell; handleImage and deletePhoto keep that placeholder in place and tell the adapter
 * what changed. Publishing with only the placeholder goes straight to publishMoment. Otherwise
 * uploadPhoto posts the files as a multipart form to a URL from settings, turns the reply into a
 * MediaUrlList and then calls publishMoment. publishMoment sends one TL request, and
 * handlePublishResult reports success to the target fragment and closes this one.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.Glide;
import com.elnoria.highperformancefriendscircle.others.GlideSimpleTarget;
import com.legocity.longchat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.bean.MediaUrlList;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.CommonAdapter;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.holder.PhotoHolder;
import org.telegram.util.DigestUtils;
import org.telegram.util.GsonUtil;
import org.telegram.util.IntentUtils;
import org.telegram.util.OkHttpUtils;

/*
 * an upper "edit text" for description of this moment or his/her feelings,etc.
 * a RecyclerView which show all the chosen picture
 * a bottom part: "where are you|allow range"
 */
public class PublishMomentActivity extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code for the range picker; onActivityResultFragment uses it to tell range results
	 * apart from image results.
	 */
	private static final int CODE_RANGE_TYPE = 2;
	private TextView tvLocation;
	private TextView tvRange;
	private CommonAdapter<String> mAdapter;
	/**
	 * Photo paths in grid order, plus a trailing "" placeholder whenever fewer than nine photos
	 * are chosen, so its size is never above nine.
	 */
	private List<String> mPhotoList;
	/**
	 * Visibility range sent as visible_range: 0 shows All, 1 (the default) shows Friend, 2 shows
	 * OnlySelf.
	 */
	private int mRangeType = 1;
	private EditText etContent;
	private ImageWatcher image_watcher;
	private ImageUpdater imageUpdater = new ImageUpdater();

	/**
	 * Stays null until a venue is picked, and then serializes as JSON null in the publish request.
	 */
	private LocationBean mLocation;


	public PublishMomentActivity(Bundle bundle) {
		super(bundle);
		// A LinkedList, so the inserts before the placeholder and the removals by value in
		// handleImage and deletePhoto avoid shifting an array.
		mPhotoList = new LinkedList<>();
	}

	@Override
	public boolean onFragmentCreate() {
		// With returnOnly set, the updater only passes picked images back through the listener
		// below, which sends each path to handleImage for filtering and dedup.
		imageUpdater.parentFragment = this;
		imageUpdater.returnOnly = true;
		imageUpdater.setOnGallerySelectListener(new ImageUpdater.OnGallerySelectListener() {
			@Override
			public void onSelect(List<SendMessagesHelper.SendingMediaInfo> infos) {
				if (infos != null && !infos.isEmpty()) {
					for (SendMessagesHelper.SendingMediaInfo info : infos) {
						handleImage(info.path);
					}
				}
			}

			@Override
			public void onCamera(Object val) {
				// The camera result arrives as a Uri and is turned into a file path first, so it
				// passes the same extension check as gallery picks.
				handleImage(IntentUtils.getImagePath((Uri) val, null, getParentActivity()));
			}
		});
		return super.onFragmentCreate();
	}

	/**
	 * Offers camera or gallery; it is reached only by tapping the placeholder cell, whose tag is
	 * empty.
	 */
	public void pickPhoto() {
		if (getParentActivity() == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
		builder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera),
				LocaleController.getString("FromGalley", R.string.FromGalley)}, (dialog, which) -> {
			if (which == 0) {
				imageUpdater.openCamera();
			} else if (which == 1) {
				// Gallery limit is nine minus the real photo count. With ["a","b",""] the size is
				// 3 and the placeholder adds 1 back, so 9 - 3 + 1 = 7 more images may be picked.
				int ignoreImageItem = 0;
				if (TextUtils.isEmpty(mPhotoList.get(mPhotoList.size() - 1))) {
					ignoreImageItem = 1;
				}
				imageUpdater.openGallery(false, 9 - mPhotoList.size() + ignoreImageItem);
			}
		});
		showDialog(builder.create());
	}

	/**
	 * Keeps the pending camera file path across fragment recreation, so restoreSelfArgs can hand
	 * it back before the camera result is processed.
	 */
	@Override
	public void saveSelfArgs(Bundle args) {
		if (imageUpdater != null && imageUpdater.currentPicturePath != null) {
			args.putString("path", imageUpdater.currentPicturePath);
		}
	}

	@Override
	public void restoreSelfArgs(Bundle args) {
		if (imageUpdater != null) {
			imageUpdater.currentPicturePath = args.getString("path");
		}
	}

	/**
	 * Returning false keeps the fragment open while the full-screen viewer consumes the back press
	 * to close itself.
	 */
	@Override
	public boolean onBackPressed() {
		if (image_watcher.handleBackPressed()) {
			return false;
		}
		return true;
	}

	@Override
	public View createView(Context context) {
		String strPublish = LocaleController.getString("Publish", R.string.Publish);
		// Item id 10 is the publish button; the click handler below matches on it.
		TextView tvPublish = actionBar.createMenu().addItem(10, strPublish, R.color.white).getTextView();
		tvPublish.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tvPublish.setBackgroundResource(R.drawable.shape_blue_radius4);
		ViewGroup.LayoutParams lp = tvPublish.getLayoutParams();
		lp.height = AndroidUtilities.dp2(32);
		lp.width = AndroidUtilities.dp2(56);
		tvPublish.setLayoutParams(lp);

		actionBar.setBackButtonImage(R.drawable.icon_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(strPublish);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is the action-bar back button; like onBackPressed, it first lets an open
				// image viewer close.
				if (id == -1) {
					if (image_watcher.handleBackPressed()) {
						return;
					}
					finishFragment();
				} else if (id == 10) {
					// A size of 1 means only the placeholder is present, since nine photos replace
					// it, so there is nothing to upload and the moment is published as text only.
					if (mPhotoList.size() == 1) {
						publishMoment(null);
					} else {
						uploadPhoto();
					}
				}
			}
		});

		LayoutInflater mInflater = LayoutInflater.from(context);
		FrameLayout frameLayout = (FrameLayout) (fragmentView = new FrameLayout(context));
		FrameLayout fl = (FrameLayout) frameLayout;
		fl.addView(mInflater.inflate(R.layout.activity_public_moment, null), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		RecyclerView rvPhotos = (RecyclerView) fragmentView.findViewById(R.id.rvPhoto);
		rvPhotos.setLayoutManager(new GridLayoutManager(rvPhotos.getContext(), 3));
		// Adds the single add-photo placeholder before the adapter is built; every later list edit
		// relies on it sitting last.
		mPhotoList.add("");
		mAdapter = new CommonAdapter<>(mPhotoList, PhotoHolder.class, this);
		rvPhotos.setAdapter(mAdapter);

		fragmentView.findViewById(R.id.llLocation).setOnClickListener(this);
		fragmentView.findViewById(R.id.llRange).setOnClickListener(this);
		tvLocation = (TextView) fragmentView.findViewById(R.id.tvLocation);
		tvRange = (TextView) fragmentView.findViewById(R.id.tvRange);
		etContent = (EditText) fl.findViewById(R.id.etContent);
		image_watcher = (ImageWatcher) fl.findViewById(R.id.image_watcher);
		// The viewer gets its bitmaps through Glide, wrapped in a target that forwards to the
		// viewer's load callback.
		image_watcher.setLoader(new ImageWatcher.Loader() {

			@Override
			public void load(Context context, String url, ImageWatcher.LoadCallback lc) {
				Glide.with(context)
						.asBitmap()
						.load(url)
						.into(new GlideSimpleTarget(lc));

			}
		});//加载库

		// Shows the label for the default range, which is Friend.
		setRangeType();
		return fragmentView;
	}

	/**
	 * The grid cells share this listener, and their delete and photo views carry the photo path as
	 * their tag; an empty tag marks the placeholder cell.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llRange:
				selectRange();
				break;
			case R.id.ivDelete:
				String delPath = (String) v.getTag();
				deletePhoto(delPath);
				break;
			case R.id.ivPhoto:
				String path = (String) v.getTag();
				if (TextUtils.isEmpty(path)) {
					pickPhoto();
				} else {
					showPhoto((ImageView) v, path);
				}
				break;
			case R.id.llLocation:
				selectLocation();
				break;
		}
	}


	private void selectLocation() {
		GDLocationActivity fragment = new GDLocationActivity(0);
		fragment.setDelegate(new GDLocationActivity.AMAPLocationActivityDelegate() {
			@Override
			public void didSelectLocation(TLRPC.MessageMedia location) {
				// The delegate's media is cast to a venue, so the title and address can be copied
				// into the bean and the title shown.
				mLocation = new LocationBean((TLRPC.TL_messageMediaVenue) location);
				tvLocation.setText(mLocation.title);
			}
		});
		presentFragment(fragment);
	}

	/**
	 * Gson serializes this holder as the publish request's location; lat and lng stay 0 when the
	 * venue has no geo point.
	 */
	private static class LocationBean {
		public double lat = 0;
		public double lng = 0;
		public String title;
		public String address;

		LocationBean(TLRPC.TL_messageMediaVenue mediaVenue) {
			if (mediaVenue.geo != null) {
				lat = (double) mediaVenue.geo.lat;
				lng = (double) mediaVenue.geo._long;
			}
			title = mediaVenue.title;
			address = mediaVenue.address;
		}
	}

	/**
	 * The picker gets the current range under "range_type" and returns its choice through
	 * onActivityResultFragment with CODE_RANGE_TYPE.
	 */
	private void selectRange() {
		AllowRangeActivity fragment = new AllowRangeActivity();
		fragment.setTargetFragment(this, CODE_RANGE_TYPE);
		Bundle args = new Bundle();
		args.putInt("range_type", mRangeType);
		fragment.setArguments(args);
		presentFragment(fragment, false);
	}

	/**
	 * Opens the full-screen viewer on the tapped photo alone, with one view and one URL.
	 */
	private void showPhoto(ImageView ivPhoto, String url) {
		List<ImageView> imageViews = new ArrayList<>();
		imageViews.add(ivPhoto);
		List<String> urls = new ArrayList<>();
		urls.add(url);
		image_watcher.show(ivPhoto, imageViews, urls);
	}

	/**
	 * The index is read before removal because the adapter notices below need the old position; a
	 * path not in the list changes nothing.
	 */
	private void deletePhoto(String path) {
		int pathIndex = mPhotoList.indexOf(path);
		if (!mPhotoList.remove(path)) {
			return;
		}
		// Index 8 can only hold a photo when nine are chosen with no placeholder, so the freed
		// last cell becomes the placeholder again in place.
		if (pathIndex == 8) {
			mPhotoList.add("");
			mAdapter.notifyItemChanged(8);
		} else if (!mPhotoList.contains("")) {
			mPhotoList.add("");
			mAdapter.notifyItemRangeChanged(pathIndex, mPhotoList.size() - pathIndex);
		} else {
			mAdapter.notifyItemRemoved(pathIndex);
		}
	}


	@Override
	public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
		// Once the storage permission for request 101 is granted, the system picker opens for
		// images, and its result comes back as request code 1.
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 1);
			}
		}
	}


	@Override
	public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
		super.onActivityResultFragment(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request 1 is the system picker started after the permission grant; its Intent is
			// turned into a path by handleImage.
			if (requestCode == 1) {
				handleImage(data);
			} else if (requestCode == CODE_RANGE_TYPE) {

				// Keeps the current range if the picker returns no "range_type" extra.
				mRangeType = data.getIntExtra("range_type", mRangeType);
				setRangeType();
			} else {
				// Any other successful result, such as camera or gallery, goes to the image
				// updater, which reports back through the listener set in onFragmentCreate.
				imageUpdater.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Any value other than 0, 1 or 2 leaves the label unchanged.
	 */
	private void setRangeType() {
		switch (mRangeType) {
			case 1:
				tvRange.setText(R.string.Friend);
				break;
			case 0:
				tvRange.setText(R.string.All);
				break;
			case 2:
				tvRange.setText(R.string.OnlySelf);
				break;
		}
	}


	private void handleImage(Intent data) {
		String path = IntentUtils.getImagePath(data, getParentActivity());
		handleImage(path);
	}

	/**
	 * Only paths ending in .jpg or .png, lower or upper case, are accepted, and a path already in
	 * the list is skipped.
	 */
	private void handleImage(String path) {
		if ((!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".JPG") && !path.endsWith(".PNG"))) {
			return;
		}
		if (mPhotoList.contains(path)) {
			return;
		}

		// lastIndex is the placeholder's position, because the placeholder stays last while the
		// list is not full.
		int lastIndex = mPhotoList.size() - 1;
		// With eight photos plus the placeholder, lastIndex is 8, so the ninth photo replaces the
		// placeholder and the grid stays at nine cells with no add button.
		if (lastIndex >= 8) {
			mPhotoList.remove(lastIndex);
			mPhotoList.add(path);
			mAdapter.notifyItemChanged(lastIndex);
		} else {
			// Inserting before the placeholder keeps it last. For example, ["a",""] gives
			// lastIndex 1 and becomes ["a",path,""].
			mPhotoList.add(lastIndex, path);
			mAdapter.notifyItemInserted(lastIndex);
		}
	}

	/**
	 * Reached only when mPhotoList holds at least one real path, which makes the trailing-comma
	 * removal below safe.
	 */
	public void uploadPhoto() {
		UserConfig userConfig = UserConfig.getInstance(currentAccount);
		TLRPC.User user = userConfig.getCurrentUser();
		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("user_id", String.valueOf(user.id))
				.addFormDataPart("access_hash", String.valueOf(user.access_hash));
		StringBuilder sb = new StringBuilder();
		// Files are keyed by content MD5 plus extension, so two paths with identical bytes become
		// one form part even though the key is listed twice in file_names.
		Map<String, File> fileMap = new ArrayMap<>();
		for (String path : mPhotoList) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			File file = new File(path);
			String fileName = file.getName();
			// The extension keeps its dot, so "IMG_1.png" gives ".png"; a name with no dot, or
			// with only a leading dot, falls back to ".jpg".
			int idx = fileName.lastIndexOf(".");
			String end = ".jpg";
			if (idx > 0 && idx < fileName.length()) {
				end = fileName.substring(idx);
			}
			String key = DigestUtils.md5sum(file) + end;
			fileMap.put(key, file);
			sb.append(key).append(",");
		}
		// Drops the trailing comma, so three files give "k1,k2,k3".
		sb.deleteCharAt(sb.length() - 1);
		FileLog.d("file_names : " + sb.toString());
		builder.addFormDataPart("file_names", sb.toString());
		// Each file is sent as its own part, with the hashed key as both the field name and the
		// file name.
		for (String key : fileMap.keySet()) {
			builder.addFormDataPart(key, key, RequestBody.create(MediaType.parse("application/octet-stream"), fileMap.get(key)));
		}
		SharedPreferences mainSettings = MessagesController.getGlobalMainSettings();
		// The upload endpoint comes from the global settings key cdn_upload_files_url; without it
		// the publish stops with a config error before any request is sent.
		String url = mainSettings.getString("cdn_upload_files_url", "");
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show(LocaleController.getString("ConfigError", R.string.ConfigError));
			return;
		}
		RequestBody requestBody = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();
		Call call = OkHttpUtils.getInstance().newCall(request);
		showLoadingDialog(LocaleController.getString("Publishing", R.string.Publishing));

		// OkHttp runs these callbacks off the main thread, so the final publish step is posted
		// back to the UI thread below.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				FileLog.e(e);
				dismissLoadingDialog();
				ToastUtil.show(LocaleController.getString("NetworkError", R.string.NetworkError));
			}

			@Override
			public void onResponse(Call call, Response response) {
				final ResponseBody body = response.body();
				if (body == null) {
					FileLog.e("ResponseBody is null");
					dismissLoadingDialog();
					ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
					return;
				}
				String json = null;
				try {
					json = body.string();
				} catch (IOException e) {
					FileLog.e(e);
				}
				if (TextUtils.isEmpty(json)) {
					FileLog.e("ResponseBody string is empty");
					dismissLoadingDialog();
					ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
					return;
				}

				final MediaUrlList mediaUrlList = new MediaUrlList();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing "error" field reads as 0, which counts as success.
					int error = jsonObject.optInt("error");
					if (error != 0) {
						FileLog.e("UploadPhotoResp error : " + error + " = " + jsonObject.optString("message"));
						dismissLoadingDialog();
						ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
						return;
					}
					// Each key of "data" becomes one MediaUrlItem, and each entry in its array
					// fills one size slot.
					JSONObject jsonData = jsonObject.optJSONObject("data");
					Iterator<String> iterator = jsonData.keys();
					while (iterator.hasNext()) {
						JSONArray jsonArray = jsonData.optJSONArray(iterator.next());
						MediaUrlList.MediaUrlItem item = new MediaUrlList.MediaUrlItem();
						mediaUrlList.media_urls.add(item);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject itemUrl = jsonArray.optJSONObject(i);
							String path = itemUrl.optString("path");
							// Paths are sorted into sizes by marker substring in this order, and
							// the first match wins: "_0_" is raw, "_800_" big, "_640_" middle,
							// "_320_" small.
							if (path.contains("_0_")) {
								item.raw = path;
							} else if (path.contains("_800_")) {
								item.big = path;
							} else if (path.contains("_640_")) {
								item.middle = path;
							} else if (path.contains("_320_")) {
								item.small = path;
							}
						}
					}
				} catch (Throwable e) {
					FileLog.e(e);
				}
				// No parsed media counts as a failed upload, even if the server reported no error.
				if (mediaUrlList.media_urls.isEmpty()) {
					FileLog.e("ResponseBody mediaUrlList is empty");
					dismissLoadingDialog();
					ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
					return;
				}
				// publishMoment reads etContent and shows a dialog, so it must run on the UI
				// thread.
				AndroidUtilities.runOnUIThread(() -> publishMoment(mediaUrlList));
			}
		});
	}

	/**
	 * A null mediaUrlList means a text-only moment; it serializes as JSON null in media_urls.
	 */
	public void publishMoment(MediaUrlList mediaUrlList) {
		String content = etContent.getText().toString().trim();
		// A moment must have trimmed text or at least one uploaded media item; whitespace-only
		// text with no photos is rejected.
		if (TextUtils.isEmpty(content) && (mediaUrlList == null || mediaUrlList.media_urls.isEmpty())) {
			FileLog.d("content is empty");
			dismissCurrentDialig();
			ToastUtil.show(LocaleController.getString("MomentIsEmpty", R.string.MomentIsEmpty));
			return;
		}

		showLoadingDialog(LocaleController.getString("Publishing", R.string.Publishing));
		TLRPC.TL_friend_circle_publishDynamic request = new TLRPC.TL_friend_circle_publishDynamic();
		request.content = content;
		request.media_urls = GsonUtil.GetGson().toJson(mediaUrlList);
		request.location = GsonUtil.GetGson().toJson(mLocation);
		request.visible_range = mRangeType;
		ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
			@Override
			public void run(TLObject response, TLRPC.TL_error error) {
				// The TL reply arrives off the UI thread, so the dialog is dismissed and the
				// result handled on the UI thread.
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						handlePublishResult(response, error);
					}
				});
			}
		}, 10);
	}

	/**
	 * Error, null response and a non-true reply each log, dismiss the dialog and show the same
	 * server-error toast.
	 */
	public void handlePublishResult(TLObject response, TLRPC.TL_error error) {
		if (error != null) {
			FileLog.e("TL_friend_circle_publishDynamic error : " + error.code + " = " + error.text);
			dismissCurrentDialig();
			ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
			return;
		}
		if (response == null) {
			FileLog.e("TL_friend_circle_publishDynamic response is null");
			dismissCurrentDialig();
			ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
			return;
		}
		// On success the target fragment gets its request code with result -1, which equals
		// Activity.RESULT_OK, so it can react to the new moment before this screen closes.
		if (response instanceof TLRPC.TL_boolTrue) {
			getTargetFragment().onActivityResultFragment(getTargetRequestCode(), -1, null);
			finishFragment();
		} else {
			FileLog.e("TL_friend_circle_publishDynamic response is false");
			dismissCurrentDialig();
			ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
			return;
		}
	}
}
