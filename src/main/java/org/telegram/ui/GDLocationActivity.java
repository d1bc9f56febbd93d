/*
 * Shows an AMap map fragment in one of two modes chosen by the constructor's type: with type 0 it
 * locates the user, lists nearby points of interest and sends the chosen one, and with any other
 * type it shows the location held by a message. In send mode a location fix centres the map and
 * starts a nearby search, and each pan the user ends starts a reverse geocode; both replace the
 * shared list that the adapter shows. Pressing done turns the selected list entry into venue media
 * for the delegate. The setup steps in createView run in a fixed order, because each one needs
 * objects that the step before it created.
 */
package org.telegram.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DataConversionUtils;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.AddressAdapter;
import org.telegram.ui.Adapters.OnItemClickLisenter;
import org.telegram.ui.Components.LayoutHelper;

public class GDLocationActivity extends BaseFragment {

    /**
     * Menu id for the send button; onItemClick compares against it, and -1 is the back button.
     */
    private static final int done_button = 1;

    private ActionBarMenuItem doneButton;
    private MessageObject messageObject;
    /**
     * Receives the venue built when done is pressed; it may stay null, and then nothing is
     * delivered.
     */
    private AMAPLocationActivityDelegate delegate;
    private MapView mMapView;
    private RecyclerView mRecyclerView;
    private ImageView mIvCenterLocation;
    private ImageView mIvLocation;
    private Marker mLocationGpsMarker;
    private Gson gson;
    private Marker mMarker;
    private PoiSearch.Query mQuery;// Poi查询条件类
    /**
     * Zero-based page last requested by doSearchQuery; a refresh resets it to 0, and a follow-up
     * call adds one.
     */
    private int searchNowPageNum;//当前页面
    /**
     * Page count from the latest successful POI result; it starts at 0, so only page 0 passes the
     * check until a result arrives.
     */
    private int searchAllPageNum;//总页数
    private onPoiSearchLintener mOnPoiSearchListener;

    private LinearLayout mLlList;
    private RelativeLayout mRlAddress;
    private TextView mTvLocationName;
    private ImageView mIvMapSend;
    private TextView mTvLocationAddress;
    private ImageView mIvMapSend2;

    private AMap mAMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    private AddressAdapter mAddressAdapter;
    /**
     * The one list that every search and reverse geocode fills, and that the adapter and the done
     * button both read by position.
     */
    private ArrayList<PoiItem> mList;
    private Marker mSelectByListMarker;
    private AMapLocationListener mAMapLocationListener;
    private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener;
    private PoiSearch mPoiSearch; // poi搜索
    /**
     * Last fix with error code 0; it stays null until the first one arrives, and openGDMap does
     * nothing while it is null.
     */
    private AMapLocation location;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Zoom used for every camera move; onCameraChangeFinish copies the user's zoom into it, so
     * later moves keep that zoom.
     */
    private float zoom = 16;
    private ObjectAnimator mTransAnimator;
    /**
     * When false, the next finished camera move is treated as code-driven and does not start a
     * reverse geocode; after that move it turns true again.
     */
    private boolean isSearchData = false;
    private PoiItem userSelectPoiItem;
    private int type = 0; //0 定位 1 点
    /**
     * Passed to requestPermissions together with request code 321, which is the code the result
     * callback checks for.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    /**
     * Builds a route-plan URI and sends it as a VIEW intent to the package set below, with the
     * given start and destination as double values, e.g. dlat=39.9&dlon=116.4.
     */
    public static void openGaoDeNavi(Context context, double st_lat, double st_lng, String st_address, double lat, double lng, String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("amapuri://route/plan");
        sb.append("?sourceApplication=demoapp");
        // A start latitude of exactly 0 is taken to mean no start, so the start name and
        // coordinates are left out.
        if (st_lat != 0) {
            sb.append("&sname=");
            sb.append(Uri.encode(st_address));
            sb.append("&slat=");
            sb.append(st_lat);
            sb.append("&slon=");
            sb.append(st_lng);
        }

        sb.append("&dlat=");
        sb.append(lat);
        sb.append("&dlon=");
        sb.append(lng);
        // The start and destination names are URL encoded, so a title containing '&' or '=' stays
        // a single parameter value.
        sb.append("&dname=");
        sb.append(Uri.encode(address));
        sb.append("&dev=0");
        sb.append("&t=0");
        String url = sb.toString();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * type 0 opens send mode, and any other value opens view mode, which then needs
     * setMessageObject to be called before createView.
     */
    public GDLocationActivity(int type) {
        this.type = type;
    }

    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
    }

    public void setDelegate(AMAPLocationActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Stops the client, releases it and clears the field, so a later startLocation would build
        // a new client through initLocation.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    // With an empty list, nothing is delivered, but the fragment still closes
                    // below.
                    if (null != mList && mList.size() > 0 && mAddressAdapter != null) {
                        int mPositon = mAddressAdapter.getSelectPositon();
                        // Clamps the adapter's selection into the list range, e.g. with 5 items a
                        // selection of 7 becomes 4 and -1 becomes 0.
                        if (mPositon < 0) {
                            mPositon = 0;
                        } else if (mPositon >= mList.size()) {
                            mPositon = mList.size() - 1;
                        }
                        PoiItem mSelectPoiIemt = mList.get(mPositon);
                        TLRPC.MessageMedia messageMedia = new TLRPC.TL_messageMediaVenue();
                        messageMedia.geo = new TLRPC.TL_geoPoint();
                        messageMedia.geo.lat = AndroidUtilities.fixLocationCoord(mSelectPoiIemt.getLatLonPoint().getLatitude());
                        messageMedia.geo._long = AndroidUtilities.fixLocationCoord(mSelectPoiIemt.getLatLonPoint().getLongitude());
                        messageMedia.title = mSelectPoiIemt.getTitle();
                        // The address is the area name with the snippet appended, joined with no
                        // separator.
                        messageMedia.address = mSelectPoiIemt.getAdName() + mSelectPoiIemt.getSnippet();
                        messageMedia.provider = "";
                        messageMedia.venue_id = "";
                        messageMedia.venue_type = "";
                        if (delegate != null) {
                            delegate.didSelectLocation(messageMedia);
                        }
                    }
                    finishFragment();
                }
            }
        });
        // Only send mode gets the done button; view mode gets a different title and no menu item.
        if (type == 0) {
            actionBar.setTitle(LocaleController.getString("ChatLocation", R.string.ChatLocation));
            doneButton = actionBar.createMenu().addItem(done_button, LocaleController.getString("SendMessage", R.string.SendMessage), R.color.blue);
        } else {
            actionBar.setTitle(LocaleController.getString("PositionInformation", R.string.PositionInformation));
        }

        FrameLayout mFrameLayout = new FrameLayout(context);
        fragmentView = mFrameLayout;
        //创建页面
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View mView = mLayoutInflater.inflate(R.layout.activity_amap_location, null);
        mFrameLayout.addView(mView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        //初始化控件
        initView(mView);
        initData();
        initListener();
        initPermission();
        return fragmentView;
    }

    private void initView(View mView) {
        mMapView = mView.findViewById(R.id.mapview);
        mRecyclerView = mView.findViewById(R.id.recyclerview);
        mIvCenterLocation = mView.findViewById(R.id.iv_center_location);
        mIvLocation = mView.findViewById(R.id.iv_location);
        mRlAddress = mView.findViewById(R.id.rl_address);
        mLlList = mView.findViewById(R.id.ll_list);
        mTvLocationName = mView.findViewById(R.id.tv_location_name);
        mTvLocationAddress = mView.findViewById(R.id.tv_location_address);
        mIvMapSend = mView.findViewById(R.id.iv_map_send);
        mIvMapSend2 = mView.findViewById(R.id.iv_map_send2);
        // View mode hides the list and the centre pin and reads the message's media, so
        // messageObject must already be set here.
        if (type == 0) {
            mLlList.setVisibility(View.VISIBLE);
            mIvMapSend.setVisibility(View.GONE);
            mRlAddress.setVisibility(View.GONE);
        } else {
            mLlList.setVisibility(View.GONE);
            mIvCenterLocation.setVisibility(View.GONE);
            // With no title, only the floating navigate icon is shown; with a title, the name and
            // address panel is shown, and it has its own navigate icon.
            if (TextUtils.isEmpty(messageObject.messageOwner.media.title)) {
                mIvMapSend.setVisibility(View.VISIBLE);
                mRlAddress.setVisibility(View.GONE);
            } else {
                mRlAddress.setVisibility(View.VISIBLE);
                mIvMapSend.setVisibility(View.GONE);
            }
            mTvLocationName.setText(messageObject.messageOwner.media.title);
            mTvLocationAddress.setText(messageObject.messageOwner.media.address);
        }
        mIvMapSend.setOnClickListener(v -> openGDMap());
        mIvMapSend2.setOnClickListener(v -> openGDMap());
    }

    private void openGDMap() {
        // Navigation starts from the user's last fix and goes to the message's coordinates, and a
        // missing title is replaced by a fixed label.
        boolean flag = AndroidUtilities.isGdMapInstalled(this);
        if (flag) {
            String locationTitle = TextUtils.isEmpty(messageObject.messageOwner.media.title) ? "选定的位置" : messageObject.messageOwner.media.title;
            if (location != null) {
                GDLocationActivity.openGaoDeNavi(getParentActivity(), location.getLatitude(), location.getLongitude(), "我的位置", messageObject.messageOwner.media.geo.lat, messageObject.messageOwner.media.geo._long, locationTitle);
            }
        } else {
            ToastUtil.show("请安装高德地图后重试");
        }
    }

    private void initData() {
        // The MapView must get onCreate before getMap returns a usable map, and it gets no saved
        // state here.
        mMapView.onCreate(null);
        mAMap = mMapView.getMap();
        mUiSettings = mAMap.getUiSettings();//实例化UiSettings类
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
        mUiSettings.setScaleControlsEnabled(true);//比例尺
        mAMap.setMyLocationEnabled(false);
        mList = new ArrayList<>();
        mAddressAdapter = new AddressAdapter(getParentActivity(), mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        mRecyclerView.setAdapter(mAddressAdapter);
        gson = new Gson();
        // Moves the centre pin up 80 pixels and back over 800 ms; startTransAnimator plays it
        // after each reverse geocode the user triggers.
        mTransAnimator = ObjectAnimator.ofFloat(mIvCenterLocation, "translationY", 0, -80, 0);
        mTransAnimator.setDuration(800);
    }

    private void initListener() {
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // In view mode, camera moves never start a search.
                if (type == 0) {
                    if (null != location && cameraPosition != null) {
                        // The geocode needs both a fix and a finished camera position. A move that
                        // follows a reset of isSearchData is skipped, and the flag is set back to
                        // true below so that later user pans are handled.
                        if (isSearchData) {
                            zoom = cameraPosition.zoom;
                            // The list marker is hidden because the new list comes from the camera
                            // centre, not from a tapped entry.
                            if (null != mSelectByListMarker) {
                                mSelectByListMarker.setVisible(false);
                            }
                            getAddressInfoByLatLong(cameraPosition.target.latitude, cameraPosition.target.longitude);
                            startTransAnimator();
                        }
                    }
                    if (!isSearchData) {
                        isSearchData = true;
                    }
                }
            }
        });
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap counts as user interaction, so the camera move that follows it is geocoded
                // even if the flag was reset.
                isSearchData = true;
            }
        });
        mOnPoiSearchListener = new onPoiSearchLintener();
        mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // The code treats result code 1000 as success, and any other code leaves the list
                // unchanged.
                if (resultCode == 1000 && regeocodeResult != null) {
                    // The reverse-geocoded address is stored as a POI item, but the list is filled
                    // only with the POIs found around that point.
                    userSelectPoiItem = DataConversionUtils.changeToPoiItem(regeocodeResult);
                    if (null != mList) {
                        mList.clear();
                    }
                    mList.addAll(regeocodeResult.getRegeocodeAddress().getPois());
                    mAddressAdapter.setList(mList);
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        };
        mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    try {
                        // Location is stopped on the first callback, so even with a 2 s interval
                        // and repeat mode only one fix is handled for each startLocation call.
                        stopLocation();
                        if (amapLocation.getErrorCode() == 0) {
                            location = amapLocation;
                            // In send mode a fix runs the full flow; in view mode it only moves
                            // the user's own marker, because the message's marker was placed when
                            // permission was granted.
                            if (type == 0) {
                                doWhenLocationSucess();
                            } else {
                                refleshLocationMark(location.getLatitude(), location.getLongitude());
                            }
                        } else {
                            showToastWithErrorInfo(amapLocation.getErrorCode());
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                        }
                    } catch (Exception mE) {
                        mE.printStackTrace();
                    }
                }
            }
        };
        mAddressAdapter.setOnItemClickLisenter(new OnItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The flag is cleared so that the camera animation to the tapped POI does not
                    // reverse-geocode and replace the list the user is picking from.
                    isSearchData = false;
                    moveMapCamera(mList.get(position).getLatLonPoint().getLatitude(), mList.get(position).getLatLonPoint().getLongitude());
                } catch (Exception mE) {
                    mE.printStackTrace();
                }

            }
        });
        mIvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mSelectByListMarker) {
                    mSelectByListMarker.setVisible(false);
                }

                // With no fix yet, this starts locating, and the listener then recentres; with a
                // fix, it recentres on the stored fix and searches again.
                if (location == null) {
                    startLocation();
                } else {
                    doWhenLocationSucess();
                }
            }
        });
    }

    private void initPermission() {
        // Below API 23 the permissions are granted at install, and checkSelfPermission says so.
        int access_fine_location = ContextCompat.checkSelfPermission(getParentActivity(), permissions[0]);
        int access_coarse_location = ContextCompat.checkSelfPermission(getParentActivity(), permissions[1]);
        int access_location_extra_commands = ContextCompat.checkSelfPermission(getParentActivity(), permissions[2]);
        if (access_fine_location != PackageManager.PERMISSION_GRANTED
                || access_coarse_location != PackageManager.PERMISSION_GRANTED || access_location_extra_commands != PackageManager.PERMISSION_GRANTED) {
            // Request code 321 is what onRequestPermissionsResultFragment matches; until that
            // result arrives, location is not started.
            ActivityCompat.requestPermissions(getParentActivity(), permissions, 321);
        } else {
            startLocation();
            if (type != 0) {
                // View mode centres on the message's coordinates at the current zoom, with the two
                // extra angle arguments 0 and 30, and adds a fixed marker there.
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(messageObject.messageOwner.media.geo.lat, messageObject.messageOwner.media.geo._long), zoom, 0.0f, 30.0f));
                mAMap.moveCamera(mCameraUpdate);
                MarkerOptions mMarkerOptions = new MarkerOptions();
                mMarkerOptions.position(new LatLng(messageObject.messageOwner.media.geo.lat, messageObject.messageOwner.media.geo._long));
                mMarkerOptions.icon(BitmapDescriptorFactory.fromResource((R.drawable.ic_tips_nearby)));
                mMarkerOptions.draggable(true);
                mAMap.addMarker(mMarkerOptions);
            }
        }

    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // The result is handled only for code 321 on API 23 and above, and only the first grant,
        // fine location, is checked. An empty results array goes to the else branch and starts
        // location.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionAlert(false);
            } else {
                startLocation();
                if (type != 0) {
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(messageObject.messageOwner.media.geo.lat, messageObject.messageOwner.media.geo._long), zoom, 0.0f, 30.0f));
                    mAMap.moveCamera(mCameraUpdate);
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(new LatLng(messageObject.messageOwner.media.geo.lat, messageObject.messageOwner.media.geo._long));
                    mMarkerOptions.icon(BitmapDescriptorFactory.fromResource((R.drawable.ic_tips_nearby)));
                    mMarkerOptions.draggable(true);
                    mAMap.addMarker(mMarkerOptions);
                }
            }
        }
    }

    /**
     * A true argument picks a different message text; the callback in this class passes false.
     */
    private void showPermissionAlert(boolean parnet) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        if (parnet) {
            builder.setMessage(LocaleController.getString("PermissionNoLocationPosition", R.string.PermissionNoLocationPosition));
        } else {
            builder.setMessage(LocaleController.getString("PermissionNoLocation", R.string.PermissionNoLocation));
        }
        // The settings button opens this app's details screen, where the user can grant the
        // permission by hand, and any failure to start that screen is only logged.
        builder.setNegativeButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings), new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (getParentActivity() != null) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
                        getParentActivity().startActivity(intent);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }
        });
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * The client gets locationOption, the option made by getDefaultOption in initLocation.
     */
    public void startLocation() {
        // initLocation creates the client only once, so repeat calls reuse it and only set the
        // options and restart locating.
        initLocation();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Building the client also installs the listener; without it, fixes would never reach this
        // fragment.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(getParentActivity().getApplicationContext());
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(mAMapLocationListener);
        }
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        // Fixes come every 2 s in repeat mode, but the listener stops the client after the first
        // one.
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // The protocol is set through a static method, so it applies to every option object, not
        // just mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setMockEnable(true);//设置是否使用模拟位置
        return mOption;
    }

    private void refleshSelectByListMark(double lat, double lng) {
        // Makes the list-selection marker only once, and later calls just move it and make it
        // visible.
        if (null == mSelectByListMarker) {
            MarkerOptions mMarkerOptions = new MarkerOptions();
            mMarkerOptions.position(new LatLng(lat, lng));
            mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.ic_location_marker)));
            mMarkerOptions.draggable(true);
            mSelectByListMarker = mAMap.addMarker(mMarkerOptions);
        }
        mSelectByListMarker.setPosition(new LatLng(lat, lng));
        if (!mSelectByListMarker.isVisible()) {
            mSelectByListMarker.setVisible(true);
        }
        mAMap.invalidate();// 刷新地图
    }

    private void showToastWithErrorInfo(int errorCode) {
        // The default text is the code prefix plus the number; codes 4, 7, 12, 18 and 19 get a
        // specific hint instead, and 0 and unknown codes keep the default.
        String errorInfo = "定位错误码：" + errorCode;
        switch (errorCode) {
            case 0:
                break;
            case 4:
                errorInfo = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
                break;
            case 12:
                errorInfo = "请在设备的设置中开启app的定位权限。";
                break;
            case 18:
                errorInfo = "建议手机关闭飞行模式，并打开WIFI开关";
                break;
            case 19:
                errorInfo = "建议手机插上sim卡，打开WIFI开关";
                break;
            case 7:
                errorInfo = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
                break;
            default:
                break;
        }
        Toast.makeText(getParentActivity().getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
    }

    private void moveMapCamera(double lat, double lng) {
        if (mAMap != null) {
            // The camera animates and keeps the stored zoom, and this does nothing if the map was
            // never created.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    private void doWhenLocationSucess() {
        // Cleared first, so the camera animation started below is not reverse-geocoded, and the
        // POI search made from the fix is the one that fills the list.
        isSearchData = false;
        userSelectPoiItem = DataConversionUtils.changeToPoiItem(location);
        // This is a refresh search, so the list is cleared on success; it uses the fix's city and
        // a circle around the fix.
        doSearchQuery(true, "", location.getCity(), new LatLonPoint(location.getLatitude(), location.getLongitude()));
        moveMapCamera(location.getLatitude(), location.getLongitude());
        refleshLocationMark(location.getLatitude(), location.getLongitude());
        if (type == 0) {
            if (mAddressAdapter != null) {
                // The adapter gets the fix as a DPoint before it redraws, and this happens only in
                // send mode.
                mAddressAdapter.setPoint(new DPoint(location.getLatitude(), location.getLongitude()));
                mAddressAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新定位点
     */
    private void refleshLocationMark(double lat, double lng) {
        // Like the list marker, the user's marker is created once and only moved after that.
        if (null == mLocationGpsMarker) {
            MarkerOptions mMarkerOptions = new MarkerOptions();
            mMarkerOptions.position(new LatLng(lat, lng));
            mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.ic_location_marker)));
            mMarkerOptions.draggable(true);
            mLocationGpsMarker = mAMap.addMarker(mMarkerOptions);
        }
        mLocationGpsMarker.setPosition(new LatLng(lat, lng));
        mAMap.invalidate();// 刷新地图
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(boolean isReflsh, String key, String city, LatLonPoint point) {
        //keyWord表示搜索字符串，
        //第二个参数表示POI搜索类型，此处传空字符串，
        //cityCode表示POI搜索区域
        mQuery = new PoiSearch.Query(key, "", city);
        // Each page holds up to 30 items; the total page count comes back in onPoiSearched.
        mQuery.setPageSize(30);// 设置每页最多返回多少条poiitem
        // 第一页从 0 开始
        if (isReflsh) {
            searchNowPageNum = 0;
        } else {
            searchNowPageNum++;
        }
        // Follow-up pages stop once the page number passes the known page count, e.g. with a count
        // of 3, page 3 is still requested but page 4 returns here.
        if (searchNowPageNum > searchAllPageNum) {
            return;
        }
        mQuery.setPageNum(searchNowPageNum);// 设置查询页码

        mPoiSearch = new PoiSearch(getParentActivity(), mQuery);
        // The shared listener is told whether to clear the list before this search's results
        // arrive.
        mOnPoiSearchListener.IsReflsh(isReflsh);
        mPoiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        if (null != point) {
            // Limits the search to a 10000 m circle around the point; a null point searches
            // without bounds.
            mPoiSearch.setBound(new PoiSearch.SearchBound(point, 10000, true));
        }
        mPoiSearch.searchPOIAsyn();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }


    /**
     * Called once, when done is pressed, with the venue media built from the selected list entry.
     */
    public interface AMAPLocationActivityDelegate {
        void didSelectLocation(TLRPC.MessageMedia location);
    }

    private void startTransAnimator() {
        if (null != mTransAnimator) {
            // A running bounce is not restarted, so quick pans in a row play it only once.
            if (!mTransAnimator.isRunning()) {
                mTransAnimator.start();
            }
        }
    }


    private void getAddressInfoByLatLong(double lat, double lng) {
        // A new geocoder is made for each call, with a 3000 m search radius around the point; its
        // result goes to onRegeocodeSearched.
        GeocodeSearch geocoderSearch = new GeocodeSearch(getParentActivity());
        LatLonPoint point = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(point, 3000f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
    }

    //Poi  检索 监听器
    class onPoiSearchLintener implements PoiSearch.OnPoiSearchListener {
        /**
         * Set by doSearchQuery just before each search; true clears the list before results are
         * added, and false appends them as the next page.
         */
        private boolean isReflsh;

        //设置是否为刷新搜索，刷新时先清空列表
        public void IsReflsh(boolean isReflsh) {
            this.isReflsh = isReflsh;
        }

        @Override
        public void onPoiSearched(final PoiResult result, int rcode) {
            if (rcode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // The page count is stored for any successful result, before the query match
                    // is checked.
                    searchAllPageNum = result.getPageCount();
                    // Results are used only when they belong to the latest mQuery, so a late reply
                    // to an older query is dropped.
                    if (result.getQuery().equals(mQuery)) {// 是否是同一条
                        if (isReflsh && null != mList) {
                            mList.clear();
                        }
                        mList.addAll(result.getPois());
                        if (mAddressAdapter != null) {
                            mAddressAdapter.setList(mList);
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rcode) {

        }
    }

}
