/*
 * Shows one day's recorded location track on a Mapbox map with distance, step and duration
 * figures, and lets the user share a screenshot that includes the map. The date comes from an
 * intent extra read in initData. Once the map is ready, two GET requests go out for that date, and
 * their JSON replies return through onResponseSuccess, told apart by request tag. The location
 * reply becomes markers plus a polyline and sets the duration label; the sport reply fills the
 * step and distance labels. Each lifecycle callback is forwarded to mMapView after the superclass
 * call.
 */
package com.lanrenor.sport.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXBmpUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PathLineMapboxActivity extends BaseActivity {

    /**
     * Date string from the "datetime_" extra; it is passed as both start and end day, so each
     * request covers that one day.
     */
    private String txtDate = "";
    /**
     * Raw location_time strings of the first and last points of the latest track, parsed as longs
     * to compute the duration.
     */
    private String startTime = "";
    private String endTime = "";
    private MapView mMapView;
    private MapboxMap mMapboxMap;
    private TextView lblMapMile, lblMapSteps, lblMapTime;
    private Button btnBack;
    /**
     * Kept so initView, which runs outside onCreate, can hand the saved bundle to
     * mMapView.onCreate.
     */
    private Bundle msavedInstanceState;

    /**
     * Points of the most recent track only; replaced with a fresh list on every location reply.
     */
    List<LatLng> pointList = new ArrayList<LatLng>();
    int inCLICK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msavedInstanceState = savedInstanceState;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding each lifecycle step keeps the MapView's own lifecycle in step with the
        // activity's.
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView write its own state into the bundle that later comes back as
        // msavedInstanceState.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_path_line_mapbox, null);
    }

    @Override
    protected void initView() {

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        findViewById(R.id.btnRight).setOnClickListener(this);

        findViewById(R.id.btnSwitchUp).setOnClickListener(this);
        findViewById(R.id.lltShowInfo).setOnClickListener(this);

        findViewById(R.id.lltShowInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.lltShowInfo0).setVisibility(View.VISIBLE);

        lblMapMile = (TextView) findViewById(R.id.lblMapMile);
        lblMapSteps = (TextView) findViewById(R.id.lblMapSteps);
        lblMapTime = (TextView) findViewById(R.id.lblMapTime);
         mMapView = (MapView) findViewById(R.id.mapView);
         // The view is created with the saved bundle before the map is requested, so it can
         // restore its state first.
         mMapView.onCreate(msavedInstanceState);
         mMapView.getMapAsync(new OnMapReadyCallback() {
             @Override
             public void onMapReady(@NonNull final MapboxMap mapboxMap) {

                 mMapboxMap = mapboxMap;
                 // The camera starts at a fixed coordinate with zoom 13 and a 30-degree tilt,
                 // animated over 1000 ms; the first point of a loaded track later replaces this
                 // with a zoom-15 move.
                 LatLng latLng=new LatLng(29.735281,106.991550);
                 final CameraPosition position = new CameraPosition.Builder()
                         .target(new LatLng(latLng.getLatitude(), latLng.getLongitude()))
                         .zoom(13)
                         .bearing(0)
                         .tilt(30)
                         .build();

                 mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
                 // The streets style is loaded here, and getStyle below registers a callback for
                 // when a style has finished loading.
                 mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11");
                 // Both requests are sent only when a date was supplied; an empty txtDate leaves
                 // the zeroed labels set in initData.
                 if (txtDate.length() > 0) {
                         getData(txtDate, txtDate);
                         getSportData(txtDate, txtDate);
                     }

                 mMapboxMap.getStyle(new Style.OnStyleLoaded() {
                     @Override
                     public void onStyleLoaded(@NonNull Style style) {

                         // If the layer exists, country labels switch to the Simplified Chinese
                         // name field when the locale's language code ends in "zh", and to the
                         // English name field otherwise.
                         Layer layer=style.getLayer("country-label");
                         if(layer!=null){
                             boolean isChinese=   (getResources().getConfiguration().locale.getLanguage()
                                     .endsWith("zh"));
                             if(isChinese)
                                 layer.setProperties(PropertyFactory.textField("{name_zh-Hans}"));
                             else
                                 layer.setProperties(PropertyFactory.textField("{name_en}"));
                         }
                     }
                 });

             }
         });
    }

    @Override
    protected void initData() {

        txtDate = getIntent().getStringExtra("datetime_");

        // Labels start at zero distance, zero steps and zero minutes until the replies arrive.
        lblMapMile.setText(StringUtils.stringToUnits(this,Double.parseDouble("0")));
        lblMapSteps.setText("0" + " " + getString(R.string.bu));
        String dural = 0 + " " + getString(R.string.minute);
        lblMapTime.setText(dural);

    }

    @Override
    public void onResponseSuccess(String requestTag, Object result) {

        hideLoading();
        // Both handled tags expect a JSONObject; the cast happens before the tag is checked.
        JSONObject response = (JSONObject) result;

        if (requestTag.equals("URL_GET_LINE_LOCATION_DATA")) {
            try {

                LocationListBean data = new Gson().fromJson(response.toString(), LocationListBean.class);
                List<LatLng> points = new ArrayList<LatLng>();

                pointList = new ArrayList<LatLng>();

                // Clearing first removes markers and lines from an earlier reply, so repeated
                // replies don't pile up on the map.
                if (mMapView != null && mMapboxMap != null) {
                    mMapboxMap.clear();
                }
                List<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
                if (data != null && data.data != null && !data.data.isEmpty()) {
                    for (int i = 0; i < data.data.size(); i++) {
                        LocationData locationData = data.data.get(i);
                        LatLng ll = new LatLng(locationData.latitude, locationData.longitude);
                        // When the stored KEY_OUTCHINA value is "0", which is also its default,
                        // every point shifts by +0.003 latitude and -0.005 longitude; for example
                        // (29.735, 106.991) becomes (29.738, 106.986).
                        if (TXShareFileUtil.getInstance().getString("KEY_OUTCHINA", "0").equals("0")) {
                            ll = new LatLng(locationData.latitude + 0.003, locationData.longitude - 0.005);
                        }

                        if (mMapView != null) {
                             // Each point gets a marker titled with its location_time, multiplied
                             // by 1000, formatted by TXDateUtil.getTime and padded with two spaces
                             // on each side.
                             Icon useicon = IconFactory.getInstance(PathLineMapboxActivity.this).fromResource(R.mipmap.marker_location);

                            MarkerOptions markerOptions = null;

                            markerOptions = new MarkerOptions().icon(useicon)
                                    .position(ll)
                                    .title("  " + TXDateUtil.getTime(Long.parseLong(locationData.location_time) * 1000) + "  ")
                                    .snippet("");

                            markerOptionsList.add(markerOptions);

                            // Only the first point moves the camera, centring on it at zoom 15.
                            if (i == 0 && mMapboxMap != null) {
                                mMapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
                            }
                        }
                        points.add(ll);
                        pointList.add(ll);
                    }
                    // All markers are added in one call after the loop.
                    mMapboxMap.addMarkers(markerOptionsList);
                    // Duration is the last point's location_time minus the first's, for example
                    // 1600 - 1000 = 600, cast to int for TXDateUtil.getDiffTime2; the figure is
                    // meaningful only when the reply lists points in time order.
                    startTime = data.data.get(0).location_time;
                    endTime = data.data.get(data.data.size() - 1).location_time;
                    long times = Long.parseLong(endTime) - Long.parseLong(startTime);
                    String dural = TXDateUtil.getDiffTime2((int) times, this);
                    lblMapTime.setText(dural);
                    // The line joins the points in reply order, with any shift already applied.
                    addPolyLineToGoogle(points);

                }
            } catch (Exception e) {
            }
        }
        else if (requestTag.equals("URL_GET_SPORT_DATA_PATHLINE")) {
            // Steps and distance stay "0" unless data.data is present and its inner list is
            // non-empty; the distance string is parsed as a double and formatted by
            // StringUtils.stringToUnits.
            DayBushuListBean data = new Gson().fromJson(response.toString(), DayBushuListBean.class);

            if (data != null) {
                String bushu = 0 + "";
                String distance = 0 + "";
                if (data.data != null && data.data.data.size() != 0) {
                    bushu = data.data.bushu;
                    distance = data.data.distance + "";
                }
                lblMapSteps.setText(bushu + " " + getString(R.string.bu));
                lblMapMile.setText(StringUtils.stringToUnits(this,Double.parseDouble(distance)));

            }
        }
    }



    public void addPolyLineToGoogle(List<LatLng> points) {
        // A line needs at least two points, so with zero or one nothing is drawn.
        if (points.size() <= 1) {
            return;
        }
        if (mMapView != null&&mMapboxMap!=null) {
            mMapboxMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .color(Color.argb(255, 23, 67, 98))
                    .width(3));
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:

                // Without a map, only the plain screen capture is shared; otherwise the map's own
                // snapshot is awaited and pasted over the capture at the map's position.
                if (mMapboxMap == null) {
                    shareBitmap(myShot(this));
                    break;
                }
                mMapboxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(@NonNull Bitmap snapshot) {
                        Bitmap mapBitmap = drawMapSnapshot(myShot(PathLineMapboxActivity.this), snapshot);
                        shareBitmap(mapBitmap);
                    }
                });
                break;
            case R.id.btnSwitchUp:
            case R.id.lltShowInfo:

                AnimationUtil animationUtil = new AnimationUtil();

                // Tapping either the switch button or the panel toggles the panel, sliding it in
                // when hidden and out when shown.
                if (findViewById(R.id.lltShowInfo).getVisibility() == View.GONE) {
                    findViewById(R.id.lltShowInfo).setAnimation(animationUtil.moveToViewBottomToSelf());
                    findViewById(R.id.lltShowInfo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lltShowInfo).setAnimation(animationUtil.moveToViewTopToSelf());
                    findViewById(R.id.lltShowInfo).setVisibility(View.GONE);
                }

                inCLICK++;
                break;


        }
    }
    private Bitmap drawMapSnapshot(Bitmap screen, Bitmap snapshot) {
        // A mutable ARGB_8888 copy is needed so a Canvas can draw on it. The y offset subtracts
        // rect.top because myShot crops off the status bar: a map at window y=300 with a 75-pixel
        // status bar lands at y=225.
        Bitmap result = screen.copy(Bitmap.Config.ARGB_8888, true);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int[] location = new int[2];
        mMapView.getLocationInWindow(location);
        new Canvas(result).drawBitmap(snapshot, location[0], location[1] - rect.top, null);
        return result;
    }

    private void shareBitmap(Bitmap map) {
        try {
            // The image is written to Constants.IMAGE_DIR as sharelocation.jpg and also inserted
            // into MediaStore, whose returned URI is what gets shared; any exception only prints
            // its message, and nothing is shared.
            TXBmpUtil.saveBitmap(map, Constants.IMAGE_DIR, "sharelocation.jpg");
            shared(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null)));
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }
    public void shared(Uri uri) {

        // Sends the image as a stream with a fixed subject and empty text through a chooser titled
        // with the activity title; the new-task flag is set on the send intent.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lanrenor_txt_159));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));

    }

    //get screen bitmap
    public Bitmap myShot(Activity activity){

        // Captures the decor view's drawing cache and crops it from the status bar down. For
        // example, a display 1920 pixels high with a 75-pixel status bar gives a full-width bitmap
        // 1845 rows high, taken from row 75.
        View view =activity.getWindow().getDecorView();
        view.buildDrawingCache();
        /**
         *the status bar height
         */
        Rect rect=new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarH =rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        /**
         *the screen width
         */
        int w = display.getWidth();
        /**
         *the screen height
         */
        int h = display.getHeight();
        /**
         *Allow the current window cache
         */
        view.setDrawingCacheEnabled(true);
        /**
         *Crop the drawing cache below the status bar
         */
        Bitmap bmp = Bitmap.createBitmap( view.getDrawingCache(), 0, statusBarH, w, h - statusBarH);
        // The cache is released once the cropped bitmap has been built.
        view.destroyDrawingCache();
        return bmp;
    }

    private void getData(String startDate, String endDate) {

        GetHistoryDataRequestFactory getDataRequestFactory = new GetHistoryDataRequestFactory();
        // The day range is the date string plus " 00:00:00" through " 23:59:59". The user code
        // comes from the stored USER_CODE, or is empty if none is stored. The tag routes the reply
        // to the location branch of onResponseSuccess.
        String startTimeST = startDate + " 00:00:00";
        String endTimeST = endDate + " 23:59:59";
        getDataRequestFactory.setStartTime(startTimeST);
        getDataRequestFactory.setEndTime(endTimeST);
        getDataRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = getDataRequestFactory.getUrlWithQueryString(Constants.URL_GET_LOCATION_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, getDataRequestFactory.create(),
                "URL_GET_LINE_LOCATION_DATA");
    }

    private void getSportData(String startDate, String endDate) {

        // Builds the same one-day query as getData, differing only in the URL constant and in the
        // tag that routes the reply to the sport branch.
        GetHistoryDataRequestFactory getDataRequestFactory = new GetHistoryDataRequestFactory();
        String startTimeST = startDate + " 00:00:00";
        String endTimeST = endDate + " 23:59:59";
        getDataRequestFactory.setStartTime(startTimeST);
        getDataRequestFactory.setEndTime(endTimeST);
        getDataRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = getDataRequestFactory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, getDataRequestFactory.create(), "URL_GET_SPORT_DATA_PATHLINE");

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
