/*
 * Shows a refund application screen for one order: the item's first photo, description and amount,
 * a goods-state picker, a server-supplied refund-reason picker, a free-text description and a grid
 * of attached images. The goods state (GoodsState) is shared by the reason request and the final
 * refund request, so it must be chosen before reasons can be fetched, unless trade_state 4 presets
 * it. On submit, attached images are first uploaded by multipart HTTP on a background thread. The
 * returned server paths fill paths, and then post() sends the refund request. On success, post()
 * opens the refund detail screen in place of this one.
 */
package org.telegram.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.legocity.longchat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Bitmaps;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.AddImageAdapter;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundImageView;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.RefundReasonDialog;
import org.telegram.util.ThreadPool;

/**
 *@描述 申请退款界面
 */
public class ApplyForRefundActivity extends BaseFragment {

    /**
     * Order given at construction; item_info, money, trade_state and order_id are read from it,
     * and item_info and its photos list are dereferenced without null checks.
     */
    private TLRPC.OrderInfo orderInfo;
    private TextView mTvNext;
    private RoundImageView mIvImg;
    private TextView mTvMsg;
    private TextView mTvAmount;
    private LinearLayout mLlItemInfo;
    private RelativeLayout mRlState;
    private TextView mTvState;
    private RelativeLayout mRlReason;
    private TextView mTvReason;
    private EditText mEtContent;
    private TextView mTvNum;
    private RecyclerView mRecyclerView;
    private AddImageAdapter imageAdapter;
    private ImageUpdater updater;
    private String currentPicturePath;
    /**
     * One field holds whichever picker is open, goods state or reason; the isShowing checks in
     * both click handlers use it to stop a second dialog opening over the first.
     */
    private RefundReasonDialog mRefundReasonDialog;

    //货物状态
    private int GoodsState=-1;

    /**
     * Null until a reason is picked in the reason dialog; post() then leaves refund_reason unset
     * on the request.
     */
    private TLRPC.RefundReason mSelectReason;

    /**
     * Not used here directly; it is handed on to the detail screen opened after a successful
     * refund request.
     */
    private OrderRefundDetailActivity.OnBackListener onBackListener;

    public void setOnBackListener(OrderRefundDetailActivity.OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }


    public ApplyForRefundActivity(TLRPC.OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Builds the action bar, where menu id -1 (the back button) closes the fragment, and inflates
     * the layout into a FrameLayout that becomes fragmentView.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ApplyForRefund", R.string.ApplyForRefund));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_for_refund, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    //货物状态
    public ArrayList<TLRPC.RefundReason> getState() {
        // Builds the two goods-state choices locally, with only the description text set; the done
        // listener in initView turns the chosen type into GoodsState 2 or 3.
        ArrayList<TLRPC.RefundReason> list = new ArrayList<>();
        TLRPC.RefundReason reason = new TLRPC.RefundReason();
        reason.refund_reason_desc = LocaleController.getString("NotReceived", R.string.NotReceived);
        TLRPC.RefundReason reason1= new TLRPC.RefundReason();
        reason1.refund_reason_desc = LocaleController.getString("ReceivedGoods", R.string.ReceivedGoods);

        list.add(reason);
        list.add(reason1);
        return list;
    }

    //初始化视图
    private void initView(View view) {
        mIvImg = (RoundImageView) view.findViewById(R.id.iv_goods_pic);
        mLlItemInfo = (LinearLayout) view.findViewById(R.id.ll_item_info);
        mTvMsg = (TextView) view.findViewById(R.id.tv_goods_desc);
        mRlState = (RelativeLayout) view.findViewById(R.id.rl_state);
        mTvState = (TextView) view.findViewById(R.id.tv_state);
        mRlReason = (RelativeLayout) view.findViewById(R.id.rl_reason);
        mTvReason = (TextView) view.findViewById(R.id.tv_reason);
        mTvAmount = (TextView) view.findViewById(R.id.tv_amount);
        mTvNum = (TextView) view.findViewById(R.id.tv_num);
        // The counter starts at the full 300; afterTextChanged lowers it as text is typed.
        mTvNum.setText(LocaleController.formatString("CharacterLimit",R.string.CharacterLimit,300));
        mEtContent = (EditText) view.findViewById(R.id.et_content);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mTvNext = (TextView) view.findViewById(R.id.tv_next);

        mTvMsg.setText(orderInfo.item_info.desc);
        mTvAmount.setText(orderInfo.money + LocaleController.getString("CNY", R.string.CNY));

        // Uses the first item photo when there is one; otherwise the grey placeholder shape is
        // loaded as the image itself.
        if (orderInfo.item_info.photos.size() != 0) {
            Glide.with(getParentActivity()).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvImg);
        } else {
            Glide.with(getParentActivity()).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvImg);
        }

        // With trade_state 4 the goods-state row is hidden and GoodsState is preset to 4, so the
        // reason row can be used without picking a state.
        if(orderInfo.trade_state==4){//此状态下不选择货物状态

            mRlState.setVisibility(View.GONE);
            GoodsState=4;
        }else {
            mRlState.setVisibility(View.VISIBLE);
        }

        // Created here because uploadPhotos shows it and dismisses it from the UI thread when the
        // upload ends.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);

        // Must run before any tap on the submit button, whose handler reads imageAdapter.
        setAdapter();

        mRlState.setOnClickListener(v -> {
            //货物状态
            if (mRefundReasonDialog != null && mRefundReasonDialog.isShowing()) {
                return;
            }
            ArrayList<TLRPC.RefundReason> state = getState();
            mRefundReasonDialog = new RefundReasonDialog(getParentActivity(),state);
            mRefundReasonDialog.show();
            mRefundReasonDialog.setTvTitle(LocaleController.getString("CargoStatus",R.string.CargoStatus));
            // Type 0 sets GoodsState 2 and any other type sets 3; that value later becomes
            // refund_logistics in both the reason-list and refund requests.
            mRefundReasonDialog.setOnDoneClickListener((state1, type) -> {
                if(type==0){
                    GoodsState=2;
                }else{
                    GoodsState=3;
                }
                mTvState.setText(state1.refund_reason_desc);
            });
        });

        mRlReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reasons are requested per goods state through refund_logistics, so while
                // GoodsState is still -1 only a toast is shown.
                if(GoodsState==-1){
                    ToastUtil.show(LocaleController.getString("SelectGoodsStatus",R.string.SelectGoodsStatus));
                    return;
                }
                if (mRefundReasonDialog != null && mRefundReasonDialog.isShowing()) {
                    return;
                }
                TLRPC.RefundReasonListReq req = new TLRPC.RefundReasonListReq();
                req.refund_logistics=GoodsState;
                // The response arrives off the UI thread and is moved onto it before touching
                // views; on error nothing happens and no dialog opens.
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    if (error == null) {
                        final TLRPC.RefundReasonListRsp res = (TLRPC.RefundReasonListRsp) response;
                        ArrayList<TLRPC.RefundReason> refund_reasons = res.refund_reasons;
                        mRefundReasonDialog = new RefundReasonDialog(getParentActivity(),refund_reasons);
                        mRefundReasonDialog.show();
                        mRefundReasonDialog.setTvTitle(LocaleController.getString("ReasonForRefund",R.string.ReasonForRefund));
                        mRefundReasonDialog.setOnDoneClickListener((state1, type) -> {
                                mSelectReason=state1;
                                mTvReason.setText(state1.refund_reason_desc);
                                // The submit button is enabled only from here, once a reason has
                                // been picked.
                                mTvNext.setEnabled(true);
                        });

                    }
                }), 10);

            }
        });


        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no attached images the refund is sent at once; otherwise uploadPhotos runs
                // first and calls post() itself after a successful upload.
                if (imageAdapter.getImages() == null || imageAdapter.getImages().size() == 0) {
                    post();
                    return;
                }
                uploadPhotos(BuildVars.getUploadPhotoUrl(), imageAdapter.getImages());
            }
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remaining count, e.g. 20 characters typed gives 280; the counter can
                // go below zero because the code sets no limit here.
                mTvNum.setText(LocaleController.formatString("CharacterLimit",R.string.CharacterLimit,300 - mEtContent.getText().length()));
            }
        });
    }

    //发送退款信息
    private void post() {
        // Sends the refund request; photos takes paths as filled by the last successful upload.
        TLRPC.RefundOrderReq req = new TLRPC.RefundOrderReq();
        req.order_id = orderInfo.order_id;
        req.refund_logistics=GoodsState;
        if(mSelectReason!=null){
            req.refund_reason=mSelectReason.refund_reason;
        }
        req.refund_desc = mEtContent.getText().toString();
        req.photos = paths;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Only a TL_boolTrue reply counts as success; any other reply and any error both
                // show the same generic toast.
                if (response instanceof TLRPC.TL_boolTrue) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBuyer", true);
                    OrderRefundDetailActivity orderRefundDetailActivity = new OrderRefundDetailActivity(bundle, orderInfo);
                    if (onBackListener != null) {
                        orderRefundDetailActivity.setOnBackListener(onBackListener);
                    }
                    // The true argument asks BaseFragment to drop this screen, so back from the
                    // detail screen does not return to the form.
                    presentFragment(orderRefundDetailActivity, true);
                } else {
                    ToastUtil.show(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                }
            } else {
                ToastUtil.show(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
            }
        }), 10);
    }

    /**
     * Cap on attached images used to size the gallery selection.
     */
    private int imageLength = 6;
    /**
     * Server-side paths returned by the upload, in response order; cleared at the start of each
     * upload.
     */
    private ArrayList<String> paths=new ArrayList<>();

    //初始化选择图片数据
    private void setAdapter() {
        // The ImageUpdater needs this fragment as parent to open the gallery, and reports picks
        // through onGallerySelectListener.
        updater = new ImageUpdater();
        updater.parentFragment = this;
        updater.setOnGallerySelectListener(onGallerySelectListener);
        imageAdapter = new AddImageAdapter(getParentActivity());
        imageAdapter.setOnAddClickListener(new AddImageAdapter.OnAddClickListener() {
            @Override
            public void onClick() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)}, (dialogInterface, i) -> {
                    if (i == 0) {
                        openCamera();
                    } else if (i == 1) {
                        // Limits the gallery to the free slots, e.g. 2 images attached lets 6 - 2
                        // = 4 more be selected.
                        updater.openGallery(false, imageLength - imageAdapter.getImages().size());
                    }
                });
                showDialog(builder.create());
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three-column grid with 8dp spacing between cells.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(3, AndroidUtilities.dp(8), true));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getParentActivity(), 3));
        mRecyclerView.setAdapter(imageAdapter);
    }

    private ImageUpdater.OnGallerySelectListener onGallerySelectListener=new ImageUpdater.OnGallerySelectListener() {
        @Override
        public void onSelect(List<SendMessagesHelper.SendingMediaInfo> photos) {
            // Appends each picked path, then refreshes the grid once after the loop.
            for (int i = 0; i < photos.size(); i++) {
                imageAdapter.addImage(photos.get(i).path);
            }
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCamera(Object object) {

        }
    };

    private void openCamera() {
        // From API 23 both camera and storage permission are needed; if either is missing they are
        // requested with code 19 and the method returns, so the user must tap again after
        // granting.
        if (Build.VERSION.SDK_INT >= 23 && (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || getParentActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File image = AndroidUtilities.generatePicturePath();
            if (image != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getParentActivity(), "com.legocity.longchat.provider", image));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                }
                // Remembered so onActivityResultFragment can add the captured photo for request
                // code 0.
                currentPicturePath = image.getAbsolutePath();
            }
            // Request code 0 is the camera case in onActivityResultFragment.
            startActivityForResult(takePictureIntent, 0);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * Runs the upload on a ThreadPool thread, so the OkHttp call blocks that thread and not the
     * UI. The form sends access_hash and user_id of the current user, one part per image named by
     * its file name, and a comma-joined file_names list.
     */
    private void uploadPhotos(String url, List<String> files) {
        paths.clear();
        loadingDialog.show();
        ThreadPool.execute(() -> {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).clientUserId);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_hash", user.access_hash + "")
                    .addFormDataPart("user_id", user.id + "");
            //循环添加文件到builder中
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < files.size(); i++) {
                File imageFile = new File(files.get(i));
                RequestBody requestBody = null;
                // Null means the file is not resized (or could not be decoded), and the original
                // file is sent as it is.
                byte[] bytes = scaleBitmap(imageFile);

                buffer.append(imageFile.getName()).append(",");

                MediaType imageType = MediaType.parse("application/octet-stream");
                if (bytes == null) {
                    requestBody = RequestBody.create(imageType, imageFile);
                } else {
                    Log.i("ScaledSize", bytes.length / 1024 + "k");
                    requestBody = createBody(imageType, bytes);
                }

                builder.addFormDataPart(imageFile.getName(), imageFile.getAbsolutePath(), requestBody);
            }
            // Drops the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg"; this needs at
            // least one file, which the submit handler guarantees.
            buffer.deleteCharAt(buffer.length() - 1);
            builder.addFormDataPart("file_names", buffer.toString());
            RequestBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // Expects JSON shaped as data.list[].path and collects each path into paths; a
                // reply of another shape throws a parse exception that the IOException catch does
                // not handle.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject asJsonObject = jsonParser.parse(string).getAsJsonObject();
                    JsonArray data = asJsonObject.getAsJsonObject("data").getAsJsonArray("list");
                    int size = data.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject jsonElement = data.get(i).getAsJsonObject();
                        paths.add(jsonElement.get("path").getAsString());
                    }
                    // Dialog and post() touch views, so both run on the UI thread after the paths
                    // are collected.
                    AndroidUtilities.runOnUIThread(()->{
                        loadingDialog.dismiss();
                        post();
                    });
                } else {
                    AndroidUtilities.runOnUIThread(()->{
                        loadingDialog.dismiss();
                        ToastUtil.show(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                AndroidUtilities.runOnUIThread(()->{
                    loadingDialog.dismiss();
                    ToastUtil.show(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                });
            }
        });
    }

    //用字节数组创建请求体
    public RequestBody createBody(MediaType type, byte[] data) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() throws IOException {
                return data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(data);
            }
        };
    }

    /**
     * Returns PNG bytes of a downscaled copy when either side exceeds 1024 pixels, and null
     * otherwise or when decoding fails.
     */
    private byte[] scaleBitmap(File filePath) {
        Bitmap original = BitmapFactory.decodeFile(filePath.getAbsolutePath());
        if (original == null) {
            return null;
        }
        // Divisor: either side over 2048 gives 3, over 1024 gives 2; e.g. 3000x2000 becomes
        // 1000x666 and 1500x800 becomes 750x400.
        int max = 1;
        if (original.getWidth() > 2048 || original.getHeight() > 2048) {
            max = 3;
        } else if (original.getWidth() > 1024 || original.getHeight() > 1024) {
            max = 2;
        } else {
            max = 1;
        }
        byte[] bytes = null;
        if (original.getWidth() > 1024 || original.getHeight() > 1024) {
            Bitmap scaledBitmap = Bitmaps.createScaledBitmap(original, original.getWidth() / max, original.getHeight() / max, false);
            // The full-size bitmap is recycled right after scaling to free its pixel memory.
            original.recycle();
            original = scaledBitmap;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect here.
            original.compress(Bitmap.CompressFormat.PNG, 80, stream);
            bytes = stream.toByteArray();
            try {
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled results are ignored. Request code 0 is the camera
        // photo, and any other code goes to the ImageUpdater's gallery handling.
        if (resultCode == -1) {
            if (requestCode == 0) {
                imageAdapter.addImage(currentPicturePath);
                imageAdapter.notifyDataSetChanged();
                currentPicturePath = null;
            } else {
                updater.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
