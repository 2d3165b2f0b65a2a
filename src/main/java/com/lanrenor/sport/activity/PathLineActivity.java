/*
 * Shows one day's recorded track on an AMap map with totals for steps, distance and duration, and
 * can share a screenshot of the screen. initData takes the day from the "datetime_" extra and
 * sends two GET requests whose tags route their replies through onResponseSuccess. The location
 * reply clears the map, adds a marker per point, draws a polyline, sets the duration from the
 * first and last timestamps and fits the camera to pointList. The sport reply fills the step and
 * distance labels. The MapView is forwarded onCreate, onResume, onPause and onDestroy, and the
 * share button merges the window's drawing cache with the map's own screenshot before opening a
 * share chooser.
 */
package com.lanrenor.sport.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.LocationData;
import com.lanrenor.sport.model.LocationListBean;
import com.lanrenor.sport.utils.AnimationUtil;
import com.lanrenor.sport.utils.StringUtils;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXBmpUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PathLineActivity extends BaseActivity
{
    private MapView mMapView;
    private AMap m_aMap;
    private Button btnBack;
    private TextView lblMapSteps,lblMapMile,lblMapTime;
    /**
     * Day string from the intent; getData and getSportData append clock times to it, so it holds
     * only the date part.
     */
    private String txtDate="";
    private String startTime = "";
    private String endTime = "";
    
    /**
     * Current track, rebuilt on each location reply; zoomToSpan reads it to fit the camera.
     */
    List<LatLng> pointList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The map view is looked up after super.onCreate, so the layout from inflateContentView
        // must already be attached by then.
        mMapView = (MapView)findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        if (m_aMap == null) {
            m_aMap = mMapView.getMap();
        }
        
        LatLng latLng = new LatLng(23.004132, 114.003212);
        // The arguments are target, zoom 16, tilt 30 and bearing 30; this view holds until the
        // first track point moves the camera.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 30f, 30f));
        changeCamera(update);
        
        String language = getResources().getConfiguration().locale.getLanguage();
        language.endsWith("zh");
        
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The my-location marker is refreshed every 2000 ms.
        myLocationStyle.interval(2000);
        m_aMap.setMyLocationStyle(myLocationStyle);
        m_aMap.setMyLocationEnabled(true);
    }
    private void changeCamera(CameraUpdate update) {
         mMapView.getMap().moveCamera(update);
    }

    @Override
    protected View inflateContentView(){
        return getLayoutInflater().inflate(R.layout.activity_path_line, null);
    }
    
    @Override
    protected void initView(){
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnSwitchUp).setOnClickListener(this);
        findViewById(R.id.lltShowInfo).setOnClickListener(this);
        
        // The info panel starts visible; onClick toggles it.
        findViewById(R.id.lltShowInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.lltShowInfo0).setVisibility(View.VISIBLE);
        
        
        lblMapMile = (TextView)findViewById(R.id.lblMapMile);
        lblMapSteps = (TextView)findViewById(R.id.lblMapSteps);
        lblMapTime = (TextView)findViewById(R.id.lblMapTime);
    }
    
    @Override
    protected void initData(){
        txtDate = getIntent().getStringExtra("datetime_");
        // An empty date sends no requests, so the labels keep the zero values set below.
        if(txtDate.length() > 0){
            getData(txtDate,txtDate);
            getSportData(txtDate,txtDate);
        }
        // The labels show zero until onResponseSuccess replaces them.
        double dMile = Double.parseDouble("0");
        lblMapMile.setText(StringUtils.stringToUnits(PathLineActivity.this,dMile));
        lblMapSteps.setText("0" + " " +getString(R.string.bu));
        lblMapTime.setText("0" + " " +getString(R.string.minute));
    }
    
    public void addMarkerToAmap(double gLatitude, double gLongitude, String strLocationTime)
    {
        // location_time is a string of seconds, so it is multiplied by 1000 to give milliseconds;
        // for example, "1000" becomes 1000000 ms.
        mMapView.getMap().addMarker(new MarkerOptions()//获取高德地图对象并添加对应的mark点
                .position(new LatLng(gLatitude, gLongitude))
                .title("  " + TXDateUtil.getTime(Long.parseLong(strLocationTime) * 1000) + "  ")
                .snippet("")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.mipmap.marker_location)))
                .draggable(false));
    }
    public void addPolyLineToAmap(List<LatLng> pointList){
        // A line needs two points, so a track of zero or one point draws no polyline.
        if(pointList.size() <= 1){
            return;
    }
        mMapView.getMap().addPolyline(new PolylineOptions().addAll(pointList).width(3)
                .color(Color.argb(255, 23, 67, 98)));
    }
    
    @Override
    public void onResponseSuccess(String tag, Object data)
    {
        this.hideLoading();
        JSONObject json = (JSONObject)data;
        // The tag strings match the ones passed to makeGetRequest in getData and getSportData.
        if(tag.equals("URL_GET_LINE_LOCATION_DATA")) {
            try{
                mMapView.getMap().clear();
                LocationListBean liveLocationData = new Gson().fromJson(json.toString(), LocationListBean.class);
                // The local list feeds the polyline and the field feeds zoomToSpan; both receive
                // the same points.
                List<LatLng> pointList = new ArrayList<>();
                this.pointList = new ArrayList<>();
                if(liveLocationData != null){
                    if(liveLocationData.data != null){
                        LocationData data_ = null;
                        for(int i = 0 ; i < liveLocationData.data.size() ; i ++) {
                            data_ = liveLocationData.data.get(i);
                            LatLng latLng = new LatLng(data_.latitude, data_.longitude);
                            //添加坐标点到高德地图
                            addMarkerToAmap(latLng.latitude, latLng.longitude, data_.location_time);
                            pointList.add(latLng);
                            this.pointList.add(latLng);
                            // The camera first jumps to the first point, and zoomToSpan then
                            // refits it to the whole track.
                            if(i == 0){
                                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 30f, 30f));
                                changeCamera(update);
                            }
    }
                        // An empty data list makes get(0) throw; the catch below swallows the
                        // exception, leaving the cleared map with the markers already added.
                        startTime = liveLocationData.data.get(0).location_time;
                        endTime =  liveLocationData.data.get(liveLocationData.data.size() -1).location_time;
                        
                        // The timestamps are in seconds, so the difference is too; for example,
                        // 4600 minus 1000 gives 3600, which is passed to getDiffTime2.
                        long diff = Long.parseLong(endTime) - Long.parseLong(startTime);
                        
                        lblMapTime.setText(TXDateUtil.getDiffTime2((int)diff,PathLineActivity.this));
                        addPolyLineToAmap(pointList);
                        
                        zoomToSpan();
                    }
                }
            }catch(Exception e) {
                // Any parse or map failure stops the rest of this reply, and the duration label
                // keeps its last value.
                e.printStackTrace();
                
            }
        }else if(tag.equals("URL_GET_SPORT_DATA_PATHLINE")) {
            DayBushuListBean listBean = new Gson().fromJson(json.toString(), DayBushuListBean.class);
            if(listBean != null){
                String steps = "0";
                String mile = "0";
                // Totals are used only when the inner list is non-empty; otherwise both stay "0".
                if(listBean.data != null && listBean.data.data.size() != 0){
                   steps = listBean.data.bushu;
                   // The distance is turned into text here and parsed back to a double below; for
                   // example, 1.5 becomes "1.5" and then 1.5.
                   mile = listBean.data.distance+"";
                }
                lblMapSteps.setText(steps + " " + getString(R.string.bu));
                double dMile = Double.parseDouble(mile);
                lblMapMile.setText(StringUtils.stringToUnits(PathLineActivity.this,dMile));
            }
         }
    }
    
    @Override
    public void onResponseFailed(TXNetworkEvent event)
    {
        // On failure or empty data, only the loading indicator is hidden, and the labels keep
        // their zero values.
        this.hideLoading();
    }
    
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event)
    {
        this.hideLoading();
    }
    
    int inCLICK = 0; 
    @Override
    public boolean handleMessage(Message msg)
    {
        int i = msg.what;
        return false;
    }
    
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnRight:
            // The map draws on its own surface, which the window's drawing cache leaves out, so
            // the map's screenshot is drawn over the window's at the map's place.
            m_aMap.getMapScreenShot(new AMap.OnMapScreenShotListener()
            {
                @Override
                public void onMapScreenShot(Bitmap bitmap)
                {
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int status)
                {
                    // The cropped cache bitmap is copied to a mutable ARGB_8888 bitmap because a
                    // Canvas can only draw onto a mutable bitmap.
                    Bitmap bmp=myShot(PathLineActivity.this).copy(Bitmap.Config.ARGB_8888, true);
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int[] location = new int[2];
                    mMapView.getLocationInWindow(location);
                    // myShot cuts off the top rect.top pixels, so the map's window position is
                    // moved up by that much; a map at y 200 under a 60-pixel status bar is drawn
                    // at y 140.
                    new Canvas(bmp).drawBitmap(bitmap, location[0], location[1] - rect.top, null);
                    shareBitmap(bmp);
                }
            });
            break;
            
        case R.id.btnBack:
            finish();
            break;
            
        case R.id.lltShowInfo:
        case R.id.btnSwitchUp:
            AnimationUtil animationUtil = new AnimationUtil();
            // A hidden panel slides in and becomes visible; a visible one slides out and is
            // hidden. The header button and the panel itself share this branch.
            if(findViewById(R.id.lltShowInfo).getVisibility() == View.GONE){
                findViewById(R.id.lltShowInfo).setAnimation(animationUtil.moveToViewBottomToSelf());
                findViewById(R.id.lltShowInfo).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.lltShowInfo).setAnimation(animationUtil.moveToViewTopToSelf());
                findViewById(R.id.lltShowInfo).setVisibility(View.GONE);
            }
            inCLICK++;
            break;
        default:
            break;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();//在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The map view must be destroyed along with the activity so its resources are released.
        mMapView.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // The map view is paused together with the activity.
        mMapView.onPause();
    }
    
    private void shareBitmap(Bitmap bmp)
    {
        try {
            
            // The image is written to a fixed file name in IMAGE_DIR, replacing the previous share
            // image. It is also inserted into MediaStore, and the content URI returned there is
            // what gets shared. If any step fails, the error message is printed and no chooser
            // opens.
            TXBmpUtil.saveBitmap(bmp, Constants.IMAGE_DIR,  "sharelocation.jpg");
            String uri = MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, null, null);
            shared(Uri.parse(uri));
        } catch (Exception e) {
            System.out.println(e. getMessage());         
        }
    }
    
    public void shared(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM , imageUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT , getString(R.string.lanrenor_txt_159));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser title is the activity title.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle())); 
    }
    /**
     * Captures the window's drawing cache, minus the strip above the visible frame, at full
     * display width and height.
     */
    public Bitmap myShot(Activity activity) {
        //获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();
        //获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取屏幕宽和高
        int widths = display.getWidth();
        int heights = display.getHeight();
        //允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);
        // The crop starts at y equal to the status bar height, and its height shrinks by the same
        // amount so it stays inside the display height.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);
        view.destroyDrawingCache();
        return bmp;
    }

    
    private void getData(String startDate, String endDate) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        // The request covers the whole day, from 00:00:00 to 23:59:59.
        factory.setStartTime(startDate + " 00:00:00");
        factory.setEndTime(endDate + " 23:59:59");
        // The user code comes from shared preferences and defaults to an empty string.
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_LOCATION_DATA);
        // The tag sends this reply to the location branch of onResponseSuccess.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_LINE_LOCATION_DATA");
    }
    
    private void getSportData(String startDate, String endDate) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startDate + " 00:00:00");
        factory.setEndTime(endDate + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // The tag sends this reply to the steps-and-distance branch of onResponseSuccess.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_SPORT_DATA_PATHLINE");
      }
    /**
     * Fits the camera so that the first point of pointList is in the middle, with 50 pixels of
     * padding.
     */
    public void zoomToSpanWithCenter() {
        if (pointList != null && pointList.size() > 0)
        {
            if (mMapView.getMap() == null)
            {
                return;
            }
            LatLngBounds bounds = getLatLngBounds(pointList.get(0), pointList);
            mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }

    }
    /**
     * polilines 中心点居中
     * 其他点为中心点的对称点
     * 
     * @param centerpoint
     * @param traceList
     * @return
     */
    private LatLngBounds getLatLngBounds(
            LatLng centerpoint, List<LatLng> traceList)
    {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (centerpoint != null)
        {
            for (int i = 0; i < traceList.size(); i++)
            {
                LatLng p = traceList.get(i);
                // Each point is mirrored through the center, giving 2c minus p; with a center
                // latitude of 23.0, a point at 23.2 gives 22.8. This makes the bounds reach
                // equally far on both sides.
                LatLng p1 = new LatLng(2 * centerpoint.latitude - p.latitude, 2
                        * centerpoint.longitude - p.longitude);
                b.include(p);
                b.include(p1);
            }
        }
        return b.build();
    }
    
    public void zoomToSpan() {
        if (pointList != null && pointList.size() > 0)
        {
            if (mMapView.getMap() == null)
            {
                return;
            }
            LatLngBounds bounds = getLatLngBounds(pointList);
            // The padding is 50 pixels around the box that holds every track point.
            mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }

    }
    /**
     * Builds the smallest bounds that contain every point in the list.
     */
    private LatLngBounds getLatLngBounds(List<LatLng> traceList)
    {
        
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < traceList.size(); i++)
        {
            LatLng p = traceList.get(i);
            b.include(p);
        }
        return b.build();
    }
  
}
