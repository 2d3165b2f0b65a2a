/*
 * Shows one recorded workout: the list screen's summary values arrive as string extras, and the
 * route is drawn on an AMap map. initView fills the four summary labels, converting three of them
 * when the unit setting is "1". It then requests the track points for the passed user_sport_key.
 * onResponseSuccess turns the returned points into LatLng values, and updateMapLine draws a
 * polyline with start and end markers and fits the camera around the route. The MapView must get
 * every lifecycle call forwarded. shareBitmap, shared and myShot let a caller capture the window
 * and send the image to another app.
 */
package com.lanrenor.sport.activity.sport;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.LocatispDetailBean;
import com.lanrenor.sport.utils.StringUtils;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXBmpUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SportDetailActivity extends BaseActivity {
    private MapView mMapView;
    private AMap m_aMap;
    private Polyline mOriginPolyline;
    private PolylineOptions polylineOptions;
    /**
     * Set from the "user_sport_key" extra in initView and read by getLocatispDetailData, so the
     * extra must be read before the request is built.
     */
    private String mUserSportKey; //运动记录 key，请求轨迹时需要。

    @Override
    protected void initData() {

    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_detail,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = (MapView)findViewById(R.id.mapView);
        // The MapView needs its own onCreate with the saved state before getMap or any drawing, so
        // this must follow findViewById and precede all map calls.
        mMapView.onCreate(savedInstanceState);//创建地图，必须！
        if(m_aMap==null){
            m_aMap = mMapView.getMap();
        }
    }


    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);

        Intent intent = getIntent();
        if(intent!=null)
        {
            // The unit setting defaults to "0". Only "1" converts the values; any other value
            // shows the extras exactly as they were passed.
            String units =  TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0");
            // The mileage, calories and averagepace extras must parse as doubles or parseDouble
            // throws. For example, averagepace "6.00" divided by 0.62137 is about 9.656, which
            // formats as "9.66"; mileage "2.5" reaches doubleToUnits as 2500.0.
            if (units.equals("1")){
                ((TextView) findViewById(R.id.txtMileageM)).setText(""+ StringUtils.doubleToUnits( Double.parseDouble(intent.getStringExtra("mileage"))*1000));
                ((TextView) findViewById(R.id.txtDurationM)).setText(intent.getStringExtra("duration"));
                ((TextView) findViewById(R.id.txtHeartRateM)).setText(""+ StringUtils.doubleToUnitsKcal( Double.parseDouble(intent.getStringExtra("calories"))));
                ((TextView) findViewById(R.id.txtAveragePaceM)).setText(""+new DecimalFormat("0.00").format((float)(Double.parseDouble(intent.getStringExtra("averagepace"))/0.62137)));
            }else{
                ((TextView) findViewById(R.id.txtMileageM)).setText(intent.getStringExtra("mileage"));
                ((TextView) findViewById(R.id.txtDurationM)).setText(intent.getStringExtra("duration"));
                ((TextView) findViewById(R.id.txtHeartRateM)).setText(intent.getStringExtra("calories"));
                ((TextView) findViewById(R.id.txtAveragePaceM)).setText(intent.getStringExtra("averagepace"));
            }
            mUserSportKey = intent.getStringExtra("user_sport_key");
        }

        // The track query runs from the first day of the current month through today, narrowed
        // further by the sport key set above.
        getLocatispDetailData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date()),"yyyy-MM-dd"),
                TXDateUtil.date2Str(new Date(),"yyyy-MM-dd"));
    }

    //must
    @Override
    protected void onResume() {
        super.onResume();
        // Map views need onResume, onPause and onDestroy forwarded from the activity, or rendering
        // and resources are not managed with the screen.
        mMapView.onResume();
    }
    //must
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResponseSuccess(String path, Object object) {
        JSONObject root = (JSONObject) object;

        // The path is the tag passed to makeGetRequest in getLocatispDetailData, which is how this
        // callback tells that response apart.
        if(path.equals("URL_GET_LOCATISP_DETAIL"))
        {
            System.out.print(root.toString());

            // If Gson yields null, an empty bean is used in its place, so the loop below finds no
            // points.
            LocatispDetailBean item = new Gson().fromJson(root.toString(), LocatispDetailBean.class);
            if(item==null)
            {
                item = new LocatispDetailBean();
            }

            ArrayList<LatLng> list = new ArrayList<>();
            // Points keep the server's order, which decides the direction of the line and which
            // ends get the start and end markers.
            for(int i=0;i<item.data.size();i++) {
                LatLng loc = new LatLng(item.data.get(i).latitude, item.data.get(i).longitude);
                list.add(loc);
            }

            // Drawing only when at least one point exists keeps list.get(0) in updateMapLine
            // within range.
            if(list.size()>0)
                updateMapLine(list);
        }
    }



    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnBack)
            finish();
    }

    /**
     * Builds a new polyline from the ordered points, adds it to the map and puts a marker on the
     * first and last points. With a single point both markers land in the same spot. Any exception
     * is printed instead of crashing the screen.
     */
    private void updateMapLine(ArrayList<LatLng> list){

        try{
            // initPolyline replaces polylineOptions, so points from an earlier response are not
            // carried into this line.
            initPolyline();
            if (!list.isEmpty()){
                for (int i = 0; i < list.size(); i++) {
                    LatLng mapLatLng = list.get(i);
                    polylineOptions.add(mapLatLng);
                }
                if(mMapView!=null)
                    m_aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(list), 160));
            }
            if(mMapView!=null)
                mOriginPolyline= m_aMap.addPolyline(polylineOptions);
            addMarkerToAmap(list.get(0).latitude, list.get(0).longitude, "s", R.mipmap.marker_start);
            addMarkerToAmap(list.get(list.size()-1).latitude, list.get(list.size()-1).longitude, "e", R.mipmap.marker_end);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dark green, 10 pixels wide, with gradient on; each call returns a new options object with no
     * points.
     */
    private void initPolyline(){
        polylineOptions = new PolylineOptions();
        polylineOptions.color(this.getResources().getColor(R.color.dark_green));
        polylineOptions.width(10.0f);
        polylineOptions.useGradient(true);
    }


    /**
     * Fetches the map from the view on each call and adds a fixed, non-draggable marker whose icon
     * is decoded from the given drawable resource.
     */
    public void addMarkerToAmap(double lat, double lon, String title, int res_id) {
        mMapView.getMap().addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title(title)
                .snippet("")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), res_id)))
                .draggable(false));
    }


    /**
     * Each point widens the builder's box, so the result is the smallest bounds that holds the
     * whole route.
     */
    private LatLngBounds getLatLngBounds(List<LatLng> list) {
        LatLngBounds.Builder bc = LatLngBounds.builder();
        for (int i = 0; i < list.size(); i++) {
            bc.include(list.get(i));
        }
        return bc.build();
    }

    /**
     * Writes the bitmap to a file under IMAGE_DIR and also inserts it into the MediaStore image
     * collection. Only the content URI from MediaStore is shared; any exception along the way is
     * printed and nothing is shared.
     */
    private void shareBitmap(Bitmap bitmap) {
        try {
            TXBmpUtil.saveBitmap(bitmap, Constants.IMAGE_DIR, "sharelocation.jpg");
            Uri path= Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,null,null));
            shared(path);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sends the image through an ACTION_SEND chooser titled with this activity's title, with the
     * URI as EXTRA_STREAM.
     */
    public void shared(Uri file) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.setType("image/*");

        shareIntent.putExtra(Intent.EXTRA_STREAM,file);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));

    }

    /**
     * Captures the decor view from its drawing cache and crops the top rect.top pixels. The height
     * becomes display height minus that offset, so the image begins just below the status bar.
     */
    public Bitmap myShot(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        // 获取屏幕宽和高
        int widths = display.getWidth();
        int heights = display.getHeight();

        // 允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);

        // 去掉状态栏
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);

        // 销毁缓存信息
        view.destroyDrawingCache();

        return bmp;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }


    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        return false;
    }

    /**
     * Appending " 00:00:00" and " 23:59:59" makes both dates cover whole days. The user code comes
     * from shared settings and defaults to "".
     */
    private void getLocatispDetailData(String startDate , String endDate) {
        String url = Constants.URL_GET_LOCATION_DETAIL;
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startDate+" 00:00:00");
        factory.setEndTime(endDate+" 23:59:59");
        factory.setUserSportKey(mUserSportKey);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        url = factory.getUrlWithQueryString(url);

        LanrenorManager.getInstance().makeGetRequest(url, factory.create(),  "URL_GET_LOCATISP_DETAIL");

    }
}
