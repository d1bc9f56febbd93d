/*
 * Builds a screen for posting or editing a goods listing. The listing has a description, a price,
 * a stock count, a category picked from a dialog, and up to six images taken from the camera or
 * gallery. On creation it requests the category list, and only when that list arrives does it fill
 * the fields from the GoodsInfo given to the constructor, because the category name lookup needs
 * the list. Tapping post validates the fields and uploads local images as a multipart HTTP request
 * on a pool thread. The resulting server paths are collected into the shared paths list, and then
 * an UpItemRequest is sent over the connection layer. One LoadingDialog spans both network steps,
 * and it cancels the upload call when it is dismissed.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.legocity.longchat.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.AddImageAdapter;
import org.telegram.ui.Adapters.TypeAdapter;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.ProductTypeDialog;
import org.telegram.util.ThreadPool;

/**
 * Fragment whose info field decides between editing existing goods (non-null) and an empty form
 * (null); onPostListener is told once the server accepts a post.
 */
public class PostActivity extends BaseFragment {

    private RecyclerView imageList;
    private EditText desc;
    private EditText price;
    private EditText num;
    private TextView type;
    private View choose_type;
    private AddImageAdapter imageAdapter;
    private OnPostListener onPostListener;

    /**
     * Holds the chosen ItemType.category value, not a list position; -1 means nothing is chosen
     * yet and blocks posting.
     */
    private int typeIndex = -1;
    /**
     * Category list from the server; it stays null until a non-empty list arrives, and the type
     * picker refuses to open while it is null.
     */
    private List<TLRPC.ItemType> types;
    //最多6张图片
    private int imageLength = 6;

    /**
     * Goods being edited, or null for a new post; read by initData, setAdapter and postGoodsInfo.
     */
    private TLRPC.GoodsInfo info;

    private ImageUpdater updater;
    private ProductTypeDialog dialog;
    /**
     * Shown from the start of uploadPhotos until the server answers; its dismiss listener cancels
     * a started upload call.
     */
    LoadingDialog loadingDialog;
    /**
     * Upload call built on the pool thread, kept here so that dismissing the loading dialog can
     * cancel it.
     */
    private Call call;
    /**
     * Server-side image paths sent as req.photos. It is cleared on each post attempt, filled with
     * http paths during the upload loop, and then filled with uploaded paths from the response.
     * Remote images therefore come first: images [local a, http b] give [b, uploaded a].
     */
    ArrayList<String> paths = new ArrayList<>();

    public PostActivity(TLRPC.GoodsInfo info) {
        this.info = info;
    }

    public void setOnPostListener(OnPostListener onPostListener) {
        this.onPostListener = onPostListener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Post", R.string.Post));
        //顶部右侧的发布按钮
        ActionBarMenuItem item = actionBar.createMenu().addItem(2, LocaleController.getString("Post", R.string.Post), R.color.white);
        //设置背景
        item.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_blue_radius4));
        item.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(5), AndroidUtilities.dp(12), AndroidUtilities.dp(5));
        item.getTextView().setTextSize(16f);
        // Id -1 is the back button and id 2 is the post item created above.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                //返回按钮，结束当前fragment
                if (id == -1) {
                    finishFragment();
                } else if (id == 2) {
                    //点击发布按钮

                    if (TextUtils.isEmpty(desc.getText().toString().trim())) {
                        ToastUtil.show(LocaleController.getString("EnterGoodsDesc", R.string.EnterGoodsDesc));
                        return;
                    }
                    // The description must be 5 to 400 characters after trimming: "abcd" is
                    // rejected and "abcde" is accepted.
                    if (desc.getText().toString().trim().length() < 5 || desc.getText().toString().trim().length() > 400) {
                        ToastUtil.show(LocaleController.getString("DescCharMax", R.string.DescCharMax));
                        return;
                    }
                    if (TextUtils.isEmpty(price.getText().toString().trim())) {
                        ToastUtil.show(LocaleController.getString("EnterGoodsPrice", R.string.EnterGoodsPrice));
                        return;
                    }
                    // The price is parsed as a whole number. The 10-character input filter still
                    // allows values up to 9999999999, so the upper bound is enforced here.
                    long p = Long.parseLong(price.getText().toString().trim());
                    // For example, 2000000001 is rejected and 2000000000 passes. The later
                    // multiply by 100 gives 200000000000, which still fits in a long.
                    if (p > 2000000000) {
                        ToastUtil.show(LocaleController.getString("GoodsPriceMax", R.string.GoodsPriceMax));
                        return;
                    }
                    if (p <= 0) {
                        ToastUtil.show(LocaleController.getString("GoodsPriceCannotZero", R.string.GoodsPriceCannotZero));
                        return;
                    }
                    // typeIndex stays -1 until a category is picked in the dialog or loaded from
                    // existing goods.
                    if (typeIndex == -1) {
                        ToastUtil.show(LocaleController.getString("ChooseGoodsType", R.string.ChooseGoodsType));
                        return;
                    }
                    // An empty stock field shows a fixed message and stops the post.
                    if (TextUtils.isEmpty(num.getText().toString().trim())) {
                        ToastUtil.show("\u8bf7\u586b\u5199\u5e93\u5b58");
                        return;
                    }
                    // This check passes only when the adapter reports two or more items.
                    if (imageAdapter.getItemCount() < 2) {
                        ToastUtil.show(LocaleController.getString("ChooseGoodsImage", R.string.ChooseGoodsImage));
                        return;
                    }
                    // Stock has at most 3 digits because of its input filter, so it is 0 to 999
                    // here; zero is rejected below.
                    int s = Integer.parseInt(num.getText().toString().trim());
                    if (s == 0) {
                        ToastUtil.show("\u5e93\u5b58\u4e0d\u80fd\u4e3a0");
                        return;
                    }
                    // All checks passed, so images are uploaded first; postGoodsInfo runs only
                    // after the upload succeeds or is skipped.
                    uploadPhotos(BuildVars.getUploadPhotoUrl(), imageAdapter.getImages());

                }
            }
        });
        //整个fragment的容器
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = ((FrameLayout) fragmentView);
        //创建一个view
        View view = LayoutInflater.from(context).inflate(R.layout.activity_shopping_mall_post, null);
        //将此零件装配到容器里
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // initView looks up views inside the inflated layout, so it must run after inflation.
        initView(view);
        return fragmentView;
    }




    //初始化布局内的零件
    private void initView(View view) {
        // The category dialog is created before requestGetItemTypes so that the response can hand
        // the list to it.
        dialog = new ProductTypeDialog(getParentActivity());
        //dialog下方的recyclerview的点击事件
        dialog.setOnItemClickListener(onItemClickListener);
        //初始化零件
        choose_type = view.findViewById(R.id.choose_type);
        desc = view.findViewById(R.id.desc);
        price = view.findViewById(R.id.price);
        num = view.findViewById(R.id.num);
        type = view.findViewById(R.id.type);
        imageList = view.findViewById(R.id.image_list);
        //限制价格字数（总共10位）
        price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Stock is limited to 3 characters, so at most 999.
        num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        // Opening the picker needs the category list; before the list loads, or if it came back
        // empty, a toast is shown instead.
        choose_type.setOnClickListener(v -> {
            if (types == null) {
                ToastUtil.show(LocaleController.getString("NoGoodsTypeData", R.string.NoGoodsTypeData));
                return;
            }
            dialog.show();
        });
        // ImageUpdater handles camera and gallery. It needs this fragment as its parent and
        // reports picks through onGallerySelectListener.
        updater = new ImageUpdater();
        updater.parentFragment = this;
        updater.setOnGallerySelectListener(onGallerySelectListener);
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Posting", R.string.Posting));
        // Any dismissal cancels the upload call once it has started, whether after success, after
        // failure or by the user.
        loadingDialog.setOnDismissListener(v -> {
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        });
        //获取所有商品分类
        requestGetItemTypes();
        // setAdapter needs imageList, which is found above. The category request is asynchronous,
        // so initData runs later.
        setAdapter();
    }
    /**
     * Fills the form from the goods being edited. It is called only from the category response, so
     * types is non-null for the name lookup. If no category matches, the label is set to an empty
     * string while typeIndex still holds info.category.
     */
    private void initData() {
        if (info != null) {
            desc.setText(info.desc);
            // Shows getMoney() as text and moves the cursor to the end of the price field.
            price.setText(String.format("%s", info.getMoney()));
            price.setSelection(price.getText().length());
            num.setText(String.format("%s", info.leftNum));
            typeIndex = info.category;
            String name = "";
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).category == info.category) {
                    name = types.get(i).type_name;
                    break;
                }
            }
            type.setText(name);
        }
    }

    //初始化recyclerview，用来展示图片，并有添加图片功能
    private void setAdapter() {
        imageAdapter = new AddImageAdapter(getParentActivity());
        // The add cell opens a camera or gallery chooser. Gallery picks are capped at the
        // remaining slots: with 2 images already added it allows at most 4 more.
        imageAdapter.setOnAddClickListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setItems(new CharSequence[]{
                    LocaleController.getString("FromCamera", R.string.FromCamera),
                    LocaleController.getString("FromGalley", R.string.FromGalley)
            }, (dialog, which) -> {
                //拍摄
                if (which == 0) {
                    updater.openCamera();
                } else if (which == 1) {
                    //相册
                    updater.openGallery(false, imageLength - imageAdapter.getImages().size());
                }
            });
            showDialog(builder.create());
        });
        imageList.setItemAnimator(new DefaultItemAnimator());
        // Three-column grid with 8dp spacing between cells.
        imageList.addItemDecoration(new SpaceItemDecoration(3, AndroidUtilities.dp(8), true));
        imageList.setLayoutManager(new GridLayoutManager(getParentActivity(), 3));
        // 增加已有图片
        if (info != null && info.photos.size() > 0) {
            // Existing photos of the edited goods are added to the adapter; any that start with
            // http are later passed through by uploadPhotos without uploading.
            imageAdapter.addImages(info.photos);
        }
        imageList.setAdapter(imageAdapter);
    }

    //上传图片
    private void uploadPhotos(String url, List<String> photos) {
        // Resets the server paths so a retry does not repeat entries from an earlier attempt.
        paths.clear();
        loadingDialog.show();
        // Image scaling and body building run off the UI thread.
        ThreadPool.execute(() -> {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(20,TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS).build();
            // The current user's access_hash and id are sent as form fields with every upload.
            TLRPC.User curUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).clientUserId);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_hash", curUser.access_hash + "")
                    .addFormDataPart("user_id", curUser.id + "");
            Log.i("UserInfo", "User_id:" + curUser.id);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i);
                // Paths starting with http are treated as already on the server and copied
                // straight into paths.
                if (path.startsWith("http")) {
                    paths.add(path);
                } else {
                    File file = new File(path);
                    // scaleBitmap returns scaled bytes; when it returns null, the raw file is
                    // streamed instead.
                    byte[] array = AndroidUtilities.scaleBitmap(file);
                    buffer.append(file.getName());
                    buffer.append(",");
                    MediaType type = MediaType.parse("application/octet-stream");
                    RequestBody body = (array == null) ? RequestBody.create(type, file) : createBody(type, array);
                    // Each file becomes a form part named by its file name, with the absolute path
                    // as the part's filename.
                    builder.addFormDataPart(file.getName(), file.getAbsolutePath(), body);
                }
            }
            // No local file was added, so there is nothing to upload and posting continues
            // directly on the UI thread. The loading dialog stays open until postGoodsInfo's
            // response dismisses it.
            if (TextUtils.isEmpty(buffer.toString())) {
                AndroidUtilities.runOnUIThread(() -> postGoodsInfo());
                return;
            }
            // Drops the trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
            buffer.deleteCharAt(buffer.length() - 1);
            builder.addFormDataPart("file_names", buffer.toString());
            MultipartBody multipartBody = builder.build();
            Request request = new Request.Builder().url(url).post(multipartBody).build();
            // Stored in the field so the loading dialog's dismiss listener can cancel it.
            call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Timeouts get their own message. The dialog is closed either way and nothing
                    // is posted.
                    AndroidUtilities.runOnUIThread(() -> {
                        //超时单独提示
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.show(LocaleController.getString("PostTimeOut", R.string.PostTimeOut));
                        } else {
                            ToastUtil.show(LocaleController.getString("PostFail", R.string.PostFail));
                        }
                        loadingDialog.dismiss();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Expects JSON whose data.list holds objects that each have a path. Each path
                    // is appended after any http paths added in the loop.
                    if (response.isSuccessful()) {
                        String res = Objects.requireNonNull(response.body()).string();
                        JsonParser parser = new JsonParser();
                        JsonObject result = parser.parse(res).getAsJsonObject();
                        JsonObject data = result.getAsJsonObject("data");
                        JsonArray array = data.getAsJsonArray("list");
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject object = array.get(i).getAsJsonObject();
                            paths.add(object.get("path").getAsString());
                        }
                        // Switches back to the UI thread because postGoodsInfo reads the EditText
                        // fields.
                        AndroidUtilities.runOnUIThread(() -> {
                            loadingDialog.dismiss();
                            postGoodsInfo();
                        });
                    } else {
                        // A non-successful status shows failure and closes the dialog without
                        // posting.
                        ToastUtil.show(LocaleController.getString("PostFail", R.string.PostFail));
                        AndroidUtilities.runOnUIThread(() -> loadingDialog.dismiss());
                    }
                }
            });
        });
    }


    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are forwarded so ImageUpdater can call back into
        // onGallerySelectListener.
        updater.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the listing over the connection layer using the collected paths. The price,
     * description and stock are read again from the fields at this point.
     */
    final void postGoodsInfo() {
        // Money is sent in hundredths, so price text 25 is sent as 2500.
        TLRPC.UpItemRequest req = new TLRPC.UpItemRequest();
        req.category = typeIndex;
        //发包时价格乘以100
        req.money = Long.parseLong((price.getText().toString().trim())) * 100;
        req.desc = desc.getText().toString().trim();
        req.num = Integer.parseInt(num.getText().toString().trim());
        // item_id is set only when editing existing goods; for a new post it is left unset.
        if (info != null) {
            req.item_id = info.item_id;
        }
        req.photos = paths;
        // The callback is moved to the UI thread, and the loading dialog is closed on every
        // outcome.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                loadingDialog.dismiss();
                //服务器返回true表示发布成功
                if (response instanceof TLRPC.TL_boolTrue) {
                    // On TL_boolTrue the caller's listener runs, closeChats is posted and this
                    // screen closes; any other response counts as failure.
                    ToastUtil.show(LocaleController.getString("PostSuccess", R.string.PostSuccess));
                    if (onPostListener != null) {
                        onPostListener.onPost();
                    }
                    //关闭此页面
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                    finishFragment();
                } else {
                    ToastUtil.show(LocaleController.getString("PostFail", R.string.PostFail));
                }
            } else {
                loadingDialog.dismiss();
                // A timeout error code gets its own message; every other error gets a generic one.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    //超时提示
                    ToastUtil.show(LocaleController.getString("PostTimeOut", R.string.PostTimeOut));
                } else {
                    //服务器其他错误
                    ToastUtil.show(LocaleController.getString("PostError", R.string.PostError));
                }
            }
        }));
    }

    //获取商品分类req
    private void requestGetItemTypes() {
        // Requests the category list; its answer both feeds the picker dialog and triggers
        // initData.
        TLRPC.ItemTypeListRequest req = new TLRPC.ItemTypeListRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.ItemTypeListResponse res = (TLRPC.ItemTypeListResponse) response;
                // An empty list keeps types null, so the picker stays blocked and the form is not
                // filled from info.
                if (res.item_types.size() > 0) {
                    types = res.item_types;
                    dialog.setItemTypes(res.item_types);
                    initData();
                } else {
                    ToastUtil.show(LocaleController.getString("NoGoodsTypeData", R.string.NoGoodsTypeData));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
                }
            }
        }));
    }

    /**
     * 获取商品分类后，点击分类recyclerview进行选择
     */
    private TypeAdapter.OnItemClickListener onItemClickListener = position -> {
        // Stores the category value, not the row position: tapping a row whose category is 7 sets
        // typeIndex to 7.
        typeIndex = types.get(position).category;
        type.setText(types.get(position).type_name);
        dialog.dismiss();
    };

    /**
     * Receives picks from ImageUpdater; each callback adds paths to the adapter and refreshes the
     * whole grid.
     */
    private ImageUpdater.OnGallerySelectListener onGallerySelectListener = new ImageUpdater.OnGallerySelectListener() {
        @Override
        public void onSelect(List<SendMessagesHelper.SendingMediaInfo> photos) {
            for (int i = 0; i < photos.size(); i++) {
                imageAdapter.addImage(photos.get(i).path);
            }
            //刷新adapter
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCamera(Object path) {
            String fPath;
            // Camera results arrive either as a String path or as a Uri, which is converted to a
            // file path.
            if (path instanceof String) {
                fPath = (String) path;
            } else {
                fPath = AndroidUtilities.uri2File(((Uri) path), getParentActivity());
            }
            imageAdapter.addImage(fPath);
            //刷新adapter
            imageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Lets the caller react after the server accepts a post.
     */
    public interface OnPostListener {
        void onPost();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Closes any open dialog; dismissing loadingDialog also cancels a started upload through
        // its listener.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Wraps already-scaled bytes as a fixed-length body, so OkHttp sends a known Content-Length
     * and writes the array directly.
     */
    public RequestBody createBody(MediaType type, byte[] array) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return array.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(array);
            }
        };
    }
}
