/*
 * Shows a Baidu map with the user's location and heading, puts a marker on it for each charging
 * station fetched from the server, and opens a bottom popup with a station's detail when its
 * marker is tapped or when a station name picked elsewhere is found on resume. Requests run on new
 * threads and post Messages to handler, which updates every view on the thread that created the
 * fragment. State is shared through static fields: the location listener writes mLatitude and
 * mLongtitude, the detail branch writes end_Latitude and end_Longtitude, and routeplanToNavi reads
 * all four; dialog and is_tan track the popup. onCreateView must run before onStart, since it
 * creates the location client and orientation listener that onStart starts. The station list is
 * fetched only from the connectivity receiver it registers.
 */
package com.example.chargetwo.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.echongdian.charge.R;
import com.example.chargetwo.BNDemoGuideActivity;
import com.example.chargetwo.ChargeInfor2Activity;
import com.example.chargetwo.MainActivity;
import com.example.chargetwo.SearchPagesActivity;
import com.example.chargetwo.bean.ChargeAddressInfo;
import com.example.chargetwo.bean.ChargeAddressbean;
import com.example.chargetwo.bean.ChargeInfomation;
import com.example.chargetwo.bean.ChargeInfomationbean;
import com.example.chargetwo.datastorage.SousuoDatastorageSingleton;
import com.example.chargetwo.httpclient.HttpUrlConection;
import com.example.chargetwo.util.MyOrientationListener;
import com.example.chargetwo.util.PopUpDialog;
import com.example.chargetwo.util.UIUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近搜索
 */
public class SearchFragment extends Fragment {

    /**
     * Key under which onJumpToNavigator puts the start node into the Bundle passed to
     * BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    private MapView m_mapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * True until the first location fix; that fix recenters the map and clears it, so later fixes
     * only move the location icon and the user can pan freely.
     */
    private boolean isFirstIn = true;
    private MyLocationConfiguration.LocationMode mLocationMode;
    private MyOrientationListener myOrientationListener;
    private BitmapDescriptor mIconLocation;
    /**
     * Latest heading from the orientation listener, read as the direction of each location fix.
     */
    private float mCurrentX;
    /**
     * Last marker added; each marker's title holds its station id, which the marker click listener
     * reads back.
     */
    private Marker mMarker;
    private EditText mEditText;
    public static String id_coll = null;
    /**
     * Overwritten by every detail response with status 1, even when that response carries no info,
     * so it can become null.
     */
    public static ChargeInfomation stationInfo;

    /**
     * page and pageSize are sent as strings to GetElectricities and both stay "0" in this class.
     */
    private String page = "0";
    private String pageSize = "0";
    /**
     * Station list from the last list response with status 1; while it is null the connectivity
     * receiver fetches the list again.
     */
    private List<ChargeAddressInfo> info = null;
    /**
     * Progress shown while a navigation route is planned; closed by the route plan listener, or at
     * once when routeplanToNavi cannot build both nodes.
     */
    private ProgressDialog pd;
    /**
     * Progress for the list and detail requests; each new request replaces it, and the handler
     * dismisses the current one.
     */
    private ProgressDialog sp;
    /**
     * 定义popWindow弹出窗
     */
    private View view;

    /**
     * 判断地图上是否有点被弹出
     */
    public static boolean is_tan = false;
    /**
     * Id of the station whose detail was last requested, from a marker title or from the name
     * match in onResume; the popup row passes it on.
     */
    private String charged_id;
    /**
     * Bottom popup shared by every instance through a static; it is kept and refilled while is_tan
     * is true.
     */
    public static PopUpDialog dialog = null;

    /**
     * Both coordinates are static and overwritten on every location fix; routeplanToNavi treats a
     * value of 0 or less as having no fix.
     */
    public static double mLatitude;//我的位置纬度
    public static double mLongtitude;//我的位置经度
    /**
     * Name and address from the last detail shown in the popup.
     */
    private String charge_name;
    private String charge_address;
    private RelativeLayout rela;
    /**
     * Runs on the thread that created the fragment. what 1 is the station list, 2 is a network
     * failure and 3 is a station detail. Every branch dismisses sp, the progress dialog opened by
     * fetchStationData or fetchStationDetail.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sp.dismiss();
                ChargeAddressbean bean_obj = (ChargeAddressbean) msg.obj;
                String status = bean_obj.getStatus();
                String message = bean_obj.getMessage();
                // The status string is parsed as an int, so a non-numeric status throws
                // NumberFormatException here; -999 and -888 toast the server's message, -1 a fixed
                // text.
                switch (Integer.parseInt(status)) {
                    case -999:
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case -888:
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(), "数据消失了，看看你的网络状态试试", Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        info = bean_obj.getInfo();
                        if (info != null) {
                            // Hands the list to SousuoDatastorageSingleton, whose static lists the
                            // connectivity receiver clears before fetching again.
                            new SousuoDatastorageSingleton(info);
                            for (int i = 0; i < info.size(); i++) {
                                String lat = info.get(i).getLat();
                                String lng = info.get(i).getLng();
                                String name = info.get(i).getName();
                                String id = info.get(i).getStation_id();
                                // A station with an empty lat or lng gets no marker but stays in
                                // info, so onResume can still match it by name and load its
                                // detail.
                                if (!(lat.equals("")) && !(lng.equals(""))) {
                                    double lat_d = Double.parseDouble(lat);
                                    double lng_d = Double.parseDouble(lng);
                                    //添加所有的覆盖物
                                    addOverlays(lat_d, lng_d, id, name);
                                }

                            }
                        }
                        break;

                    case 3:
                        break;
                }
            } else if (msg.what == 2)
            {
                // Reached from either request when HttpUrlConection returns its network-failure
                // text.
                sp.dismiss();
                UIUtil.toastShort("网络异常,请检查网络");
            }else if (msg.what == 3)
            {
                sp.dismiss();
                // A popup is created and shown only when none is showing; otherwise the open
                // dialog's view is kept and refilled, so repeated taps reuse one dialog.
                if (is_tan == false)
                {
                    /** 获取弹出窗的view */
                    view = pop_show();
                }
                ChargeInfomationbean info_bean = (ChargeInfomationbean) msg.obj;
                String status = info_bean.getStatus();
                String message = info_bean.getMessage();
                switch (Integer.parseInt(status)) {
                    case -999:
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case -888:
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        // A final local copy is needed because the phone button's listener reads
                        // it later; the static field gets the same object.
                        final ChargeInfomation stationInfo= info_bean.getInfo();
                        SearchFragment.stationInfo = stationInfo;
                        if (stationInfo != null) {
                            TextView charge_zhan = (TextView)view.findViewById(R.id.charge_zhan);
                            charge_name = stationInfo.getName();
                            charge_address = stationInfo.getAddress();
                            charge_zhan.setText(charge_name);
                            TextView address = (TextView)view.findViewById(R.id.address);
                            address.setText("地址："+charge_address);
                            TextView number_zhuang = (TextView)view.findViewById(R.id.number_zhuang);
                            String supplier =stationInfo.getSupplier();
                            // For a supplier equal to "第三方" the count is the sum of getKchong and
                            // getPchong, for example "4" and "6" giving "共10个电桩"; for any other
                            // supplier getNum_all is shown as it is.
                            if (supplier.equals("第三方"))
                            {
                                int pile_count = Integer.parseInt(stationInfo.getKchong()) + Integer.parseInt(stationInfo.getPchong());
                                number_zhuang.setText("共"+pile_count+"个电桩");
                            }else {
                                number_zhuang.setText("共"+stationInfo.getNum_all()+"个电桩");
                            }
                            TextView hang_op = (TextView) view.findViewById(R.id.hang_out);
                            hang_op.setText(stationInfo.getNum_free()+"个");
                            // The destination for routeplanToNavi is stored statically, taken from
                            // the detail's lng and lat; an empty one is stored as 0, which counts as
                            // no destination.
                            end_Longtitude = stationInfo.getLng().equals("") ? 0 : Double.parseDouble(stationInfo.getLng());
                            end_Latitude = stationInfo.getLat().equals("") ? 0 : Double.parseDouble(stationInfo.getLat());
                            ImageButton button_dao = (ImageButton) view.findViewById(R.id.button_daohang);
                            // Shows the route planning progress, initialises the navigation
                            // manager, then plans from the current fix to the end coordinates
                            // stored above.
                            button_dao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pd = UIUtil.showProgress(getString(R.string.guihua), getActivity());
                                    initNavi();
                                    routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                                }
                            });
                            //设置点击线性布局监听器
                            rela = (RelativeLayout) view.findViewById(R.id.rela_masd);
                            // Tapping the popup body opens ChargeInfor2Activity for the station in
                            // charged_id.
                            rela.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),ChargeInfor2Activity.class);
                                    intent.putExtra("charged_id", charged_id);
                                    startActivity(intent);
                                }
                            });
                            //添加电话拨打功能至电话按钮
                            ImageButton phone_btn =(ImageButton) view.findViewById(R.id.button_phone);
                            // ACTION_CALL dials the station's number directly rather than opening
                            // the dialer.
                            phone_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stationInfo.getTels()));
                                    startActivity(intent);
                                }
                            });
                            // The break sits inside the null check, so with no station info
                            // control runs on into case 3, which only breaks and leaves the popup
                            // unfilled.
                            break;
                        }

                    case 3:
                        break;
                }

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The SDK is initialised with the application context before the layout holding the
        // MapView is inflated.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment01, container, false);
        m_mapView = (MapView) view.findViewById(R.id.b_map);
        mEditText = (EditText) view.findViewById(R.id.feedback_content);
        // 改变百度本身默认样式，隐藏比例尺以及缩放控件
        m_mapView.removeViewAt(1);
        //获得地图
        mBaiduMap = m_mapView.getMap();
        // Starting zoom of 13 around the default map centre, kept until the first location fix
        // recenters the map.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        //初始化定位
        initLocation();
        //添加监听器
        AllonClicklistener();
        //注册广播接收器
        registerReceiver();
        return view;

    }
    /**
     *获取地图基本信息
     */
    private void fetchStationData() {
        // Waits 500 ms before showing the progress dialog; an interrupt only prints its stack
        // trace and the load goes on.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sp = UIUtil.showProgress("正在加载地图数据", getActivity());
        // The request runs on a new thread: the text "网络异常" from GetElectricities becomes what 2,
        // and any other reply is parsed by Gson into a ChargeAddressbean and sent as what 1.
        new Thread(new Runnable() {
            public void run() {
                HttpUrlConection htc = HttpUrlConection.getInstance();
                //注意GetElectricities函数中的两个关键字page和pageSize数据类型为String，而前面page页设为0
                String str = htc.GetElectricities(HttpUrlConection.TOKEN, null, String.valueOf(page), pageSize);
                if (str.equals("网络异常")) {
                    Message m = new Message();
                    m.what = 2;
                    handler.sendMessage(m);
                } else {
                    Gson gson = new Gson();
                    ChargeAddressbean bean = gson.fromJson(str, ChargeAddressbean.class);
                    Message m = new Message();
                    m.what = 1;
                    m.obj = bean;
                    handler.sendMessage(m);
                }
            }
        }
        ).start();
    }

    /**
     * Turns on the my-location layer, starts the location client unless it is already running, and
     * starts the heading sensor; onStop undoes all three.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        //开启方向sensor
        myOrientationListener.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the MapView, which needs its own lifecycle calls.
        m_mapView.onResume();
        // A station name chosen elsewhere is matched against the loaded list by name, and the
        // first match wins. The map zooms to level 20 on it and its detail loads as if its marker
        // had been tapped; a station without coordinates only loads its detail. The name is
        // cleared only on a match, so an unmatched name, or one chosen before the list loaded, is
        // tried again on the next resume.
        String picked_name = MainActivity.markerInList_position;
        double lat_l = 0;
        double lng_l = 0;
        if (picked_name!=null && info != null)
        {
            for (int i=0;i<info.size();i++)
            {
                ChargeAddressInfo station = info.get(i);
                if (picked_name.equals(station.getName()))
                {
                    if (!(station.getLat().equals("")) && !(station.getLng().equals(""))) {
                        lat_l= Double.valueOf(station.getLat());
                        lng_l= Double.valueOf(station.getLng());
                        //定义Maker坐标点
                        LatLng point = new LatLng(lat_l,lng_l);
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(point)
                                .zoom(20)
                                .build();
                        MapStatusUpdate mMapstatusupdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        mBaiduMap.setMapStatus(mMapstatusupdate);
                    }
                    MainActivity.markerInList_position=null;
                    charged_id = station.getStation_id();
                    fetchStationDetail(charged_id);
                    break;
                }
            }

        }
    }

    String authinfo = null;

    public void initNavi () {
        // Initialises the navigation manager on every navigate tap with the SD card root, which is
        // null when no card is mounted, and the folder name "chargetwo".
        BaiduNaviManager.getInstance().init(getActivity(), getSdcardDir(),"chargetwo", new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 means the key check passed; any other status toasts the failure text
                // with the message.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                    UIUtil.toastShort(authinfo);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            public void initSuccess() {
            }

            public void initStart() {
            }

            public void initFailed() {
            }
        },null);
    }


    /**
     * Returns the external storage root path when the storage state equals MEDIA_MOUNTED, ignoring
     * case, and null otherwise.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 导航
     */
    public static double end_Longtitude;
    /**
     * Static destination written by each detail response; 0 means the station had no coordinates.
     */
    public static double end_Latitude;
    public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
            // Only BD09LL, the type of the location fixes and of the station coordinates, builds
            // nodes. Any other coordinate type leaves both nodes null, so nothing is launched.
            switch (coType) {
                case BD09LL: {
                    // Both parts of the fix must be greater than 0; for example mLatitude 30.5 and
                    // mLongtitude 114.3 give a start node built with longitude first, as
                    // BNRoutePlanNode takes it.
                    if (mLatitude>0 && mLongtitude>0){
                        sNode = new BNRoutePlanNode(mLongtitude, mLatitude, "我的位置", null, coType);
                    }else {
                        Toast.makeText(getActivity(),"未发现我的位置",Toast.LENGTH_SHORT).show();
                    }
                    if (end_Longtitude>0 && end_Latitude>0){
                        eNode = new BNRoutePlanNode(end_Longtitude, end_Latitude, "目的地", null, coType);
                    }else {
                        Toast.makeText(getActivity(),"未发现目的地",Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                default:
                    ;
            }
        // With both nodes the list holds the start then the end, and the listener gets the start
        // node to pass on; without both no listener will run, so the progress is dismissed here.
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 1, true, new DemoRoutePlanListener(sNode));
        } else {
            UIUtil.dismiss(pd);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the MapView.
        m_mapView.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        //关闭图层定位
        mBaiduMap.setMyLocationEnabled(false);
        // Stops location fixes and the heading sensor while the fragment is not visible; onStart
        // restarts them.
        mLocationClient.stop();
        //关闭方向sensor
        myOrientationListener.stop();
    }

    /**
     * Destroys the MapView, unregisters the receiver registered in onCreateView, and closes an
     * open popup, resetting the static is_tan so the next instance creates a fresh dialog.
     */
    @Override
    public void onDestroy() {

        // 销毁地图
        m_mapView.onDestroy();
        // 取消注册广播
        unregisterReceiver();
        if (is_tan) {
            dialog.dismiss();
            is_tan = false;
        }
        super.onDestroy();
    }

    /**
     * 消息提示封装
     *
     * @param msg
     */
    public void showToastMsg(final String msg) {
        // Posts the toast to the UI thread, so it can be called from a background thread while the
        // fragment is attached.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 添加覆盖物
     */
    private void addOverlays(double lat, double lng, String id, String name) {

        //添加marker
        LatLng point = new LatLng(lat, lng);
        //图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.charge_e);
        //设置OverlayOptions
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(9);
        //在地图上添加Marker,并显示
        mMarker = (Marker) mBaiduMap.addOverlay(options);
        // The marker uses the charge_e icon at zIndex 9, and LatLng takes latitude first; its
        // title stores the station id for the marker click listener.
        mMarker.setTitle(id);
    }

    /**
     * 初始化定位相关代码
     */
    private void initLocation() {
        // NORMAL mode keeps the map from following the user, so only the first fix moves the
        // camera.
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocationClient = new LocationClient(getActivity());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        //设置定位参数
        LocationClientOption option = new LocationClientOption();
        //设置坐标类型、地址信息并开启GPS
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        //每1000毫秒定位一次
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        //初始化图标
        mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        // The orientation listener stores each heading in mCurrentX, where the next location fix
        // picks it up.
        myOrientationListener = new MyOrientationListener(getActivity());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

    }

    /**
     * 实现定位回调监听
     */
    private class MyLocationListener implements BDLocationListener {
        /**
         * Each fix draws the location with the latest heading and its accuracy radius, sets the
         * custom icon again, updates the static coordinates, and recenters the map on the first
         * fix only.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    //设置定位数据的方向信息
                    .direction(mCurrentX).accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            //设置自定义图标
            MyLocationConfiguration config
                    = new MyLocationConfiguration(mLocationMode, true, mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);
            //更新经纬度
            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();


            //第一次定位到
            if (isFirstIn) {
                LatLng ll
                        = new LatLng(location.getLatitude(), location
                        .getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }
        }
    }

    /**
     * GET请求获取充电站详情
     */
    private void fetchStationDetail(final String charged_id) {
        // Same pattern as the list request: the station id goes to GetChargeInfomation with the
        // other filters null, the failure text becomes what 2 and a parsed ChargeInfomationbean
        // becomes what 3.
        sp = UIUtil.showProgress("加载中...", getActivity());
        new Thread(new Runnable() {
            public void run() {
                HttpUrlConection htc = HttpUrlConection.getInstance();
                String str = htc.GetChargeInfomation(HttpUrlConection.TOKEN,null,charged_id,null,null);
                if (str.equals("网络异常")) {
                    Message m = new Message();
                    m.what = 2;
                    handler.sendMessage(m);
                } else {
                    Gson gson = new Gson();
                    ChargeInfomationbean bean = gson.fromJson(str, ChargeInfomationbean.class);
                    Message m = new Message();
                    m.what = 3;
                    m.obj = bean;
                    handler.sendMessage(m);
                }
            }
        }
        ).start();
    }

    private void AllonClicklistener()
    {
        //根据id跳转到相应的界面
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Returning true marks the tap as handled; the marker title is the station id set in
            // addOverlays.
            public boolean onMarkerClick(Marker marker) {
                charged_id = marker.getTitle();
                //通过id进行网络请求
                fetchStationDetail(charged_id);
                return true;
            }
        });
        //搜索框跳转
        mEditText.setOnClickListener(new View.OnClickListener() {
            // The search box acts as a button that opens SearchPagesActivity.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchPagesActivity.class);
                startActivity(intent);
            }
        });
        //地图点击事件监听器
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             * @return
             */
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves a tap on a map POI unhandled here.
                return false;
            }

            public void onMapClick(LatLng latLng) {
                // A tap on the map closes the popup if one is showing.
                if (is_tan == true){
                    is_tan = false;
                    dialog.dismiss();
                }

            }
        });

    }
    /**
     *代码逻辑： 显示底部弹出窗
     */
    public View pop_show() {
        // A new dialog is created only when none is showing, so an open one keeps its view and is
        // shown again in place.
        if (is_tan == false)
        {
            dialog = new PopUpDialog(getActivity(), R.style.main_menu_animstyle);
        }
        View view = dialog.getCustomView();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置弹出窗位置
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        // The vertical offset comes from MainActivity.tcl parsed as an int, which throws
        // NumberFormatException if it is not numeric.
        wl.y = Integer.parseInt(MainActivity.tcl); // 新位置Y坐标
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 新高度
        //以上代码决定了弹出窗的x和y轴

        window.setAttributes(wl);
        dialog.show();
        is_tan = true;
        /** 设置窗口不获取焦点 */
        Window dialogWindow = dialog.getWindow();
        // Not focusable, so the popup does not take input focus and touches outside it reach the
        // map behind, where onMapClick closes it.
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return view;
    }

    /*
    * 监听类
    */
    private ConnectionChangeReceiver myReceiver;

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {

        // 实例一个过滤器，只接收String.valueOf(ConnectivityManager.CONNECTIVITY_ACTION)这种广播
        IntentFilter filter = new IntentFilter(
                String.valueOf(ConnectivityManager.CONNECTIVITY_ACTION));

        // 实例广播接收器
        myReceiver = new ConnectionChangeReceiver();

        // 注册接收器
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterReceiver() {
        // Counterpart of registerReceiver, called from onDestroy.
        getActivity().unregisterReceiver(myReceiver);
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        /**
         * A connection counts as up when either the mobile or the wifi network reports
         * isConnected; a network type the device lacks yields null and is skipped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // 连接管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 判断在GPRS模式下是否连接网络
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // 判断在WIFI模式下是否连接网络
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // 如果已经连接上网络
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
               try
                {
                    // The list is fetched only while info is null, so once stations have loaded
                    // later reconnects fetch nothing.
                    if (info == null)
                    {
                        SousuoDatastorageSingleton.lists.clear();
                        SousuoDatastorageSingleton.lists_onuse.clear();
                        //获取附近站点
                        fetchStationData();
                    }
                }catch (Exception e)
                {
                    // If clearing the stored lists throws, for example because they are null, the
                    // list is fetched anyway.
                    fetchStationData();
                }
            }

            // 如果没有连接上网络
            else {
                Toast.makeText(context, "网络异常,请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the result of launchNavigator and holds the start node so it can be handed to the
     * guide screen.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // The progress is closed before the attach check, so it is dismissed even when the
            // fragment has already left its activity.
            UIUtil.dismiss(pd);
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            // A failed plan only closes the progress dialog; no message is shown.
            UIUtil.dismiss(pd);
        }

    }

    /**
     * 内部TTS播报状态回传handler
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        // Every method is empty except playTTSText and getTTSState, which return 1 without playing
        // anything.
        @Override
        public void stopTTS() {
        }

        @Override
        public void resumeTTS() {
        }

        @Override
        public void releaseTTSPlayer() {
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            return 1;
        }

        @Override
        public void phoneHangUp() {
        }

        @Override
        public void phoneCalling() {
        }

        @Override
        public void pauseTTS() {
        }

        @Override
        public void initTTSPlayer() {
        }

        @Override
        public int getTTSState() {
            return 1;
        }
    };
}
