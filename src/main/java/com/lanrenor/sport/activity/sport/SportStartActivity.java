/*
 * Runs one walk or run session. It shows a five-number countdown, then times the session, tracks
 * location, counts steps and draws a live map track. It ends by saving a JSON record and handing
 * off to SportResultActivity. Most sequencing goes through handleMessage: 1001 drives the
 * countdown and starts tracking, 11 ticks the duration each second, 12 and 13 run the
 * hold-to-unlock and hold-to-stop countdowns, and 1002 and 1003 save the record, take a map
 * screenshot and open the result screen. Location fixes reach updateLocation through
 * aMapLocationListener, which turns them into Location2Data points and recomputes distance, pace
 * and calories. The shared iSportStatus field gates both the timer and updateLocation, and
 * keyStoreRecord stays empty until the countdown ends, so earlier fixes are ignored.
 */
package com.lanrenor.sport.activity.sport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.model.Location2CountData;
import com.lanrenor.sport.model.Location2Data;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CommomDialog;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportStartActivity extends BaseActivity {

    private MapView mMapView;
    private AMap m_aMap;
    RelativeLayout sportContent;
    /**
     * Last computed calorie value. It is updated only when stored user info exists; otherwise it
     * keeps its previous value, which is 0 at start.
     */
    private double mCalories;
    /**
     * Track length in metres, recomputed from the whole path on each accepted fix. The stop check
     * divides it by 1000 to compare in kilometres.
     */
    private double mDistance;
    /**
     * Target distance read from shared preferences in initView (default 10.0). It is compared
     * against the kilometre distance to set the record's achieve flag.
     */
    private double tag;
    /**
     * Elapsed sport seconds, copied from mDurationCount on each timer tick, so paused time is
     * never added.
     */
    private int mDuration;
    /**
     * Start and end are epoch seconds, stored as strings in the record.
     */
    private long startTime;
    private long endTime;
    /**
     * Coordinates of the previous accepted fix, used to drop repeated identical positions.
     */
    private double last_lat;
    private double last_lng;

    /**
     * Set by locationSource.activate and fed each accepted fix, so the map's own position marker
     * follows the track.
     */
    private LocationSource.OnLocationChangedListener mListener = null;

    // Location update interval in milliseconds
    private final Long interval = 5000L;
    /**
     * Two decimals for altitude and displayed values; six decimals for stored coordinates.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private DecimalFormat decimalFormat6 = new DecimalFormat("0.000000");
    /**
     * Session record serialised to JSON in message 1002. Its pathLine gains one entry per accepted
     * fix.
     */
    Location2CountData pathLineRecord = new Location2CountData();
    /**
     * Rebuilt from pathLine plus the new point on every fix. It feeds the distance, the camera
     * bounds and the start marker.
     */
    private ArrayList<LatLng> mSportLatLngs = new ArrayList<LatLng>(0);
    /**
     * Countdown value shown before the start. Message 1001 starts the sport once it reaches 0.
     */
    private int icount = 5;
    private int iSportStatus = 1;        // 0:stop 1:continue 2:pause

    /**
     * Session key. While it is empty, before the countdown ends, updateLocation ignores every fix.
     */
    private String keyStoreRecord = "";
    private String mSportType = "";
    /**
     * Seconds shown during the hold-to-unlock and hold-to-stop countdowns. Both flows share this
     * field and mExitLock, so only one hold should run at a time.
     */
    private int mUnlockTimes = 3;
    private Bitmap mBitmapScreenShot;
    /**
     * Accumulates every track point across fixes and is re-added to the map after each clear.
     */
    private PolylineOptions polylineOptions;
    private Polyline mOriginPolyline;
    private String m_file_name;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Counts timer ticks, which happen only while the status is 1.
     */
    private int mDurationCount;

    /**
     * The step counter reports a cumulative total, so only the current total is kept here;
     * updateLocation turns it into per-point deltas. The first reading seeds m_lastSteps so that
     * the first delta is not the whole total.
     */
    SensorEventListener sel = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            m_currtSteps = (int) event.values[0];
            if (m_lastSteps == 0) {
                m_lastSteps = m_currtSteps;
            }
            Log.i("mSensorManager count : ", "" + m_currtSteps);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    private int m_lastSteps = 0;
    private int m_currtSteps = 0;

    /**
     * The MapView gets onCreate with the saved state before getMap is called. setUpMap then
     * installs locationSource, so the map can start the location client before the countdown ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        if (m_aMap == null) {
            m_aMap = mMapView.getMap();
            setUpMap();
        }
        initPolyline();
        // getDefaultSensor returns null when the device has no step counter. Failures here, in
        // onResume and in onDestroy are only logged; if no events arrive, every step delta stays
        // 0.
        try {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        } catch (Exception e) {
            Log.e("mSensorManager onCreate", e.getMessage());
        }
    }

    /**
     * Sets up the style of the track line.
     */
    private void initPolyline() {
        polylineOptions = new PolylineOptions();
        polylineOptions.color(getResources().getColor(R.color.dark_green));
        polylineOptions.width(10);
        polylineOptions.useGradient(true);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_start, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        try {
            // Registered here but unregistered only in onDestroy, so step totals keep arriving
            // while the activity is paused.
            mSensorManager.registerListener(sel, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            Log.e("mSensorManager onResume", e.getMessage());
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        try {
            mSensorManager.unregisterListener(sel);
        } catch (Exception e) {
            Log.e("mSensorManager onDestroy", e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void initView() {
        mSportType = getIntent().getStringExtra("mSportType");

        // The intent must carry mSportType, since equals is called on it. The lanrenor_txt_309
        // type reads the walk target; every other type reads the run target.
        if (mSportType.equals(getString(R.string.lanrenor_txt_309))) {
            tag = Double.parseDouble(TXShareFileUtil.getInstance().getString("KEY_SPORT_WALK_DISTANCE", "10.0"));
        } else {
            tag = Double.parseDouble(TXShareFileUtil.getInstance().getString("KEY_SPORT_RUN_DISTANCE", "10.0"));
        }
        sportContent = (RelativeLayout) findViewById(R.id.sport_content);
        ((TextView) findViewById(R.id.txtTitle)).setText(mSportType);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // The back button is hidden, and onKeyDown blocks the hardware Back key until the status
        // is 0, so leaving goes through the stop flow.
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.flt_count_timer).setVisibility(View.VISIBLE);
        findViewById(R.id.btnLocking).setOnClickListener(this);
        // Holding this button runs message 12: mUnlockTimes restarts at 3 and each tick shows the
        // remaining seconds. Lifting the finger clears mExitLock, so the next tick does nothing
        // and the chain ends.
        findViewById(R.id.btnUnlock).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里事件如果不传递出去的话，Button的tochListener会执行onTouch的ACTION_DOWN，但是不执行onLongClick方法
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取手指按下时的时间（毫秒为单位，1秒=1000毫秒）
                        long time = event.getEventTime();
                        mExitLock = true;
                        mLastTime = time;
                        mUnlockTimes = 3;
                        // 开始解锁倒计时
                        mMainHandler.removeMessages(12);
                        // Removing any pending 12 first keeps a single tick chain, so repeated
                        // presses do not speed the countdown up.
                        mMainHandler.sendEmptyMessageDelayed(12, 10);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指抬起时取消倒计时
                        mExitLock = false;
                        ((Button) findViewById(R.id.btnUnlock)).setText(getString(R.string.lanrenor_txt_342));

                        break;
                }
                // Returning true consumes every touch, so the long-click listener below never
                // fires; the hold is timed by messages instead.
                return true;
            }
        });
        findViewById(R.id.btnUnlock).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        findViewById(R.id.btnPause).setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);
        // Same hold pattern as btnUnlock, but it drives message 13, which ends the sport once the
        // hold completes.
        findViewById(R.id.btnStop).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里事件如果不传递出去的话，Button的tochListener会执行onTouch的ACTION_DOWN，但是不执行onLongClick方法
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取手指按下时的时间（毫秒为单位，1秒=1000毫秒）
                        long time = event.getEventTime();
                        mExitLock = true;
                        mLastTime = time;
                        mUnlockTimes = 3;
                        // 开始结束运动的倒计时
                        mMainHandler.removeMessages(13);
                        mMainHandler.sendEmptyMessageDelayed(13, 10);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指抬起时取消倒计时
                        mExitLock = false;
                        ((Button) findViewById(R.id.btnStop)).setText(getString(R.string.lanrenor_txt_321));

                        break;
                }
                return true;
            }
        });
        findViewById(R.id.btnMapMode).setOnClickListener(this);
        findViewById(R.id.btnExitMapMode).setOnClickListener(this);
        findViewById(R.id.rlt_Map).setVisibility(View.VISIBLE);
        findViewById(R.id.rlt_Normal).setVisibility(View.GONE);
        icount = 5;
        // Starts the countdown chain: message 1001 shows 5, 4, 3, 2, 1 one second apart and starts
        // tracking on its sixth run.
        mMainHandler.sendEmptyMessageDelayed(1001, 300);

    }

    @Override
    public void onResponseSuccess(String response_code, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    // True while a lock/stop button is held down
    private boolean mExitLock = false;
    private long mLastTime = 0;

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            // Ticks once per second only while running. When paused, the chain ends by not
            // rescheduling, and btnContinue starts a new one. The same text goes to both the
            // normal and the map layout.
            case 11: {
                if (iSportStatus == 1) {
                    mDurationCount++;
                    mDuration = (int) mDurationCount;
                    ((TextView) findViewById(R.id.txtDuration)).setText(TXDateUtil.getDiffTime3((int) mDuration));
                    ((TextView) findViewById(R.id.txtDurationM)).setText(((TextView) findViewById(R.id.txtDuration)).getText());
                    mMainHandler.sendEmptyMessageDelayed(11, 1000);
                }
            }
            break;
            // With mUnlockTimes at 3, the button shows 3, 2, 1 and 0 on ticks about one second
            // apart. After showing 0 the count drops to -1 and the controls unlock, roughly three
            // seconds after the press. The restored buttons follow iSportStatus: Pause when
            // running, Continue and Stop when paused.
            case 12: {
                if (mExitLock) {
                    ((Button) findViewById(R.id.btnUnlock)).setText(mUnlockTimes + getString(R.string.second));
                    mUnlockTimes--;
                    if (mUnlockTimes >= 0) {
                        mMainHandler.sendEmptyMessageDelayed(12, 1000);
                    } else {
                        mExitLock = false;
                        findViewById(R.id.btnLocking).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnUnlock).setVisibility(View.GONE);
                        if (iSportStatus == 1) {
                            findViewById(R.id.btnPause).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnContinue).setVisibility(View.GONE);
                            findViewById(R.id.btnStop).setVisibility(View.GONE);

                        } else if (iSportStatus == 2) {
                            findViewById(R.id.btnPause).setVisibility(View.GONE);
                            findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnStop).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.btnMapMode).setVisibility(View.VISIBLE);

                    }
                    // Clamps the negative count left after completing the hold; the next press
                    // resets it to 3 anyway.
                    if (mUnlockTimes <= 0) {
                        mUnlockTimes = 0;
                    }
                }
            }
            break;
            case 13: {
                if (mExitLock) {
                    ((Button) findViewById(R.id.btnStop)).setText(mUnlockTimes + getString(R.string.second));
                    mUnlockTimes--;
                    if (mUnlockTimes >= 0) {
                        mMainHandler.sendEmptyMessageDelayed(13, 1000);
                    } else {
                        mExitLock = false;
                        // Sessions of 60 seconds or less, or of at most 1 km, ask for
                        // confirmation, then stop location and finish without writing any record.
                        // For example, 30 minutes over 0.8 km still takes the dialog path. Longer
                        // sessions go straight to message 1002 and are saved.
                        if (mDuration <= 60 || (mDistance / 1000.0 <= 1)) {
                            new CommomDialog(this, R.style.dialog, getString(R.string.lanrenor_txt_337), new CommomDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        iSportStatus = 0;
                                        stopUpLocation();
                                        finish();
                                        dialog.dismiss();
                                    }
                                }
                            }).setTitle(getString(R.string.notes)).show();
                        } else {
                            // Status 0 stops the timer and updateLocation, and lets Back through
                            // again.
                            iSportStatus = 0;
                            mMainHandler.sendEmptyMessageDelayed(1002, 10);
                        }

                    }
                    if (mUnlockTimes <= 0) {
                        mUnlockTimes = 0;
                    }
                }
            }
            break;
            case 1001: {
                if (icount <= 0) {
                    findViewById(R.id.rlt_Map).setVisibility(View.GONE);
                    findViewById(R.id.rlt_Normal).setVisibility(View.VISIBLE);
                    findViewById(R.id.flt_count_timer).setVisibility(View.GONE);
                    findViewById(R.id.llt_contains).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnPause).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnContinue).setVisibility(View.GONE);
                    findViewById(R.id.btnStop).setVisibility(View.GONE);
                    // The session key is "b", the stored bind code (default "0000"), "t" and the
                    // start time in epoch seconds. It names the saved file and tags every point.
                    keyStoreRecord = "b" + TXShareFileUtil.getInstance().getString("BIND_CODE", "0000") + "t" + (int) (System.currentTimeMillis() / 1000);
                    startTime = System.currentTimeMillis() / 1000;
                    iSportStatus = 1;
                    // Resets the step baseline so steps taken during the countdown are left out of
                    // the first point.
                    m_lastSteps = m_currtSteps;
                    pathLineRecord.user_sport_key = keyStoreRecord;
                    pathLineRecord.sta_time = "" + startTime;
                    // Only the lanrenor_txt_309 type is recorded as walk; every other type is
                    // recorded as running.
                    pathLineRecord.sport_mode = mSportType.equals(getString(R.string.lanrenor_txt_309)) ? "walk" : "running";
                    pathLineRecord.tar_distance = tag;
                    pathLineRecord.tar_duration = 0;
                    pathLineRecord.tar_calorie = 0;
                    pathLineRecord.day_tag = TXDateUtil.getCurDateStr("yyyy-MM-dd");
                    // startLocation returns early when a client exists, so if the map already
                    // activated location this call only turns keep-screen-on on.
                    startUpLocation();
                    mMainHandler.sendEmptyMessageDelayed(11, 1000);


                } else {
                    // Countdown before the sport starts
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
                    animation.setDuration(900);
                    findViewById(R.id.tv_number_anim).startAnimation(animation);

                    ((TextView) findViewById(R.id.tv_number_anim)).setText("" + icount);
                    // Each tick shows icount and then decrements it; the 900 ms fade fits inside
                    // the one-second interval.
                    icount -= 1;
                    mMainHandler.sendEmptyMessageDelayed(1001, 1000);
                }
            }
            break;
            case 1002: {
                // Location stops before the end time is taken, so no point is added after the
                // record is closed. The JSON file is written before the screenshot is requested,
                // and message 1003 is sent only from the screenshot callback.
                stopUpLocation();
                endTime = System.currentTimeMillis() / 1000;
                pathLineRecord.end_time = "" + endTime;
                // m_file_name is kept in a field so that message 1003 can pass it to the result
                // screen.
                m_file_name = Constants.LOCAT2_DIR + keyStoreRecord + "_" + TXDateUtil.getSMillon2(new Date()) + ".txt";
                TXFileUtils.writeFileSdcard(m_file_name, new Gson().toJson(pathLineRecord));
                m_aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {
                        mBitmapScreenShot = bitmap;
                        mMainHandler.sendEmptyMessageDelayed(1003, 300);
                    }
                });
            }
            break;
            // Passes the texts as displayed, so the values are already in the chosen units.
            // Calories are read from txtHeartRate, where updateLocation writes them. The
            // screenshot goes through LanrenorApplication, not the intent.
            case 1003: {
                Intent intent = new Intent(this, SportResultActivity.class);
                intent.putExtra("mileage", ((TextView) findViewById(R.id.txtMileage)).getText());
                intent.putExtra("duration", ((TextView) findViewById(R.id.txtDuration)).getText());
                intent.putExtra("calories", ((TextView) findViewById(R.id.txtHeartRate)).getText());
                intent.putExtra("averagepace", ((TextView) findViewById(R.id.txtAveragePace)).getText());
                intent.putExtra("m_file_name", m_file_name);
                // The bitmap is stored on the application object before startActivity is called.
                LanrenorApplication.getInstance().setScreeMapView(mBitmapScreenShot);
                startActivity(intent);
                finish();
            }
            break;

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // Pausing only changes the status. The pending tick 11 then sees status 2 and stops
            // rescheduling, and updateLocation ignores fixes while the location client keeps
            // running.
            case R.id.btnPause:
                iSportStatus = 2;
                findViewById(R.id.btnPause).setVisibility(View.GONE);
                findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
                findViewById(R.id.btnStop).setVisibility(View.VISIBLE);
                break;
            case R.id.btnContinue:
                iSportStatus = 1;
                findViewById(R.id.btnPause).setVisibility(View.VISIBLE);
                findViewById(R.id.btnContinue).setVisibility(View.GONE);
                findViewById(R.id.btnStop).setVisibility(View.GONE);
                // If Continue follows Pause within the same second, the old tick 11 is still
                // queued. Without this removal there would be two chains, counting two seconds per
                // second.
                mMainHandler.removeMessages(11);
                mMainHandler.sendEmptyMessageDelayed(11, 1000);

                break;
            // Locking hides every control and shows btnUnlock, whose hold countdown (message 12)
            // restores them.
            case R.id.btnLocking:
                ((Button) findViewById(R.id.btnUnlock)).setText(getString(R.string.lanrenor_txt_342));
                findViewById(R.id.btnLocking).setVisibility(View.GONE);
                findViewById(R.id.btnUnlock).setVisibility(View.VISIBLE);
                findViewById(R.id.btnPause).setVisibility(View.GONE);
                findViewById(R.id.btnContinue).setVisibility(View.GONE);
                findViewById(R.id.btnStop).setVisibility(View.GONE);
                findViewById(R.id.btnMapMode).setVisibility(View.GONE);
                break;
            // Map mode and normal mode are two layouts showing the same values; switching only
            // changes visibility and plays the slide animation.
            case R.id.btnMapMode: {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_in);
                animation.setDuration(500);
                findViewById(R.id.rlt_Map).startAnimation(animation);


                findViewById(R.id.rlt_Map).setVisibility(View.VISIBLE);
                findViewById(R.id.rlt_Normal).setVisibility(View.GONE);
            }
            break;
            case R.id.btnExitMapMode: {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_out);
                animation.setDuration(500);
                findViewById(R.id.rlt_Map).startAnimation(animation);
                findViewById(R.id.rlt_Map).setVisibility(View.GONE);
                findViewById(R.id.rlt_Normal).setVisibility(View.VISIBLE);

            }
            break;
        }


    }

    /**
     * Sets up the map and its my-location style.
     */
    private void setUpMap() {
        // locationSource lets the map take positions from this activity's AMapLocationClient;
        // updateLocation forwards each accepted fix through mListener.
        m_aMap.setLocationSource(locationSource);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The transparent stroke and fill hide the accuracy circle drawn around the position
        // marker.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.myLocationType(4);
        myLocationStyle.strokeWidth(1f);

        m_aMap.setMyLocationStyle(myLocationStyle);
        m_aMap.getUiSettings().setMyLocationButtonEnabled(false);
        m_aMap.getUiSettings().setZoomControlsEnabled(false);
        m_aMap.getUiSettings().setCompassEnabled(false);
        m_aMap.setMyLocationEnabled(true);
    }

    /**
     * Keeps the screen on for the whole session; stopUpLocation clears the flag again.
     */
    private void startUpLocation() {
        if (mMapView != null) {
            sportContent.setKeepScreenOn(true);
        }
        startLocation();
    }

    /**
     * Stops and releases the client and nulls it, so a later startLocation would build a new one.
     * It runs on a confirmed short session and in message 1002.
     */
    private void stopUpLocation() {
        if (mMapView != null) {
            sportContent.setKeepScreenOn(false);
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(aMapLocationListener);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * The map calls activate once my-location is enabled in setUpMap, which can start the client
     * well before the countdown ends.
     */
    private LocationSource locationSource = new LocationSource() {

        @Override
        public void activate(OnLocationChangedListener listener) {
            mListener = listener;
            startLocation();
        }

        @Override
        public void deactivate() {
            mListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }

    };

    /**
     * Creates and starts a client only when none exists, so calls from activate and from
     * startUpLocation share one client. Fixes then arrive every interval, 5000 ms, through
     * aMapLocationListener.
     */
    private void startLocation() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(SportStartActivity.this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mLocationOption.setGpsFirst(false);

            mLocationOption.setHttpTimeOut(30000);

            mLocationOption.setInterval(interval);

            mLocationOption.setNeedAddress(false);

            mLocationOption.setOnceLocation(false);

            mLocationOption.setOnceLocationLatest(false);
            // This setter is static on the option class, not a setting of mLocationOption.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

            mLocationOption.setSensorEnable(false);

            mLocationOption.setWifiScan(true);

            mLocationOption.setLocationCacheEnable(true);
            // KEY_LANGUAGE_TYPE 2 selects Chinese, 0 the default, and any other number English.
            // The stored value must parse as an int.
            int language = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_LANGUAGE_TYPE", "0"));
            if (language == 2) {
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
            } else if (language == 0) {
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
            } else {
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);

            }

            mLocationClient.setLocationOption(mLocationOption);

            mLocationClient.setLocationListener(aMapLocationListener);
            mLocationClient.startLocation();
        }
    }

    /**
     * Each successful fix goes to updateLocation first. The signal icon is then chosen from the
     * satellite count: 8 or more, 6 to 7, 4 to 5, or fewer than 4. Any Exception thrown in that
     * block ends handling of that fix, including the icon update.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                try {
                    if (aMapLocation.getErrorCode() == 0) {
                        Log.d("AMapLocationListener", "\u7eac\u5ea6\u4fe1\u606f\u4e3a " + aMapLocation.getLatitude() + "   \u7ecf\u5ea6\u4fe1\u606f\u4e3a " + aMapLocation.getLongitude() + "   \u4fe1\u53f7\u5f3a\u5ea6\u4e3a " + aMapLocation.getSatellites() + "   \u6d77\u62d4\u9ad8\u5ea6\u4e3a " + aMapLocation.getAltitude());
                        updateLocation(aMapLocation);
                        // Signal icon reflects the number of satellites in use
                        ((TextView) findViewById(R.id.txtGpssignal)).setTextColor(Color.GREEN);
                        if (aMapLocation.getSatellites() >= 8) {
                            ((TextView) findViewById(R.id.txtGpssignal)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ble_s05), null);
                            ((TextView) findViewById(R.id.txtGpssignal)).setTextColor(getColor(R.color.dark_green1));
                        } else if (aMapLocation.getSatellites() >= 6) {
                            ((TextView) findViewById(R.id.txtGpssignal)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ble_s04), null);
                            ((TextView) findViewById(R.id.txtGpssignal)).setTextColor(getColor(R.color.dark_green));
                        } else if (aMapLocation.getSatellites() >= 4) {
                            ((TextView) findViewById(R.id.txtGpssignal)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ble_s03), null);
                        } else {
                            ((TextView) findViewById(R.id.txtGpssignal)).setTextColor(getColor(R.color.light_green));
                            ((TextView) findViewById(R.id.txtGpssignal)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ble_s02), null);
                        }
                    } else {
                        // A non-zero error code only logs and shows the red ble_s01 icon; no point
                        // is recorded.
                        Log.e("AMapLocationListener", "\u5b9a\u4f4d\u5931\u8d25," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                        ((TextView) findViewById(R.id.txtGpssignal)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ble_s01), null);
                        ((TextView) findViewById(R.id.txtGpssignal)).setTextColor(Color.RED);

                    }
                } catch (Exception e) {
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
        }
    };

    private void updateLocation(AMapLocation location) {
        // Drops fixes while paused or stopped, and before the countdown ends, when keyStoreRecord
        // is still empty.
        if (iSportStatus != 1) {
            return;
        }
        if (keyStoreRecord.length() <= 0) {
            return;
        }
        // Skips a fix repeating the previous position only once the path holds more than two
        // points, so the first three fixes are stored even if identical.
        if (pathLineRecord.pathLine.size() > 2 && last_lat == location.getLatitude()
                && last_lng == location.getLongitude()) {
            return;
        }

        last_lat = location.getLatitude();
        last_lng = location.getLongitude();
        double ftmp = location.getAltitude();
        Location2Data locData = new Location2Data();

        locData.user_sport_key = keyStoreRecord;
        // Coordinates are rounded to six decimals and altitude to two by formatting and parsing
        // back. The rounded values, not the raw fix, feed the distance and the track.
        locData.latitude = Double.parseDouble(decimalFormat6.format(last_lat));
        locData.longitude = Double.parseDouble(decimalFormat6.format(last_lng));
        locData.altidude = Double.parseDouble(decimalFormat.format(ftmp));
        // speed starts as the reported speed truncated to an int, and is replaced by the pace once
        // the pace can be computed.
        locData.speed = (int) location.getSpeed();
        // Step delta since the previous stored point; for example, totals of 1200 then 1350 store
        // 150.
        locData.steps = m_currtSteps - m_lastSteps;
        m_lastSteps = m_currtSteps;
        locData.rec_time = "" + System.currentTimeMillis() / 1000;
        locData.location_time = "" + System.currentTimeMillis() / 1000;
        try {
            locData.address = "" + location.getAddress();
        } catch (Exception e) {
        } catch (Throwable e) {
            throw e;
        }

        // The first point sets the start coordinates; each later point overwrites the end
        // coordinates.
        if (pathLineRecord.pathLine.size() == 0) {
            pathLineRecord.sta_latitude = locData.latitude;
            pathLineRecord.sta_longitude = locData.longitude;
        } else {
            pathLineRecord.end_latitude = locData.latitude;
            pathLineRecord.end_longitude = locData.longitude;
        }
        // The list is rebuilt from all stored points plus the new one, so mDistance is the whole
        // track length recomputed each time, not a running sum.
        mSportLatLngs.clear();
        mSportLatLngs = new ArrayList<LatLng>(0);

        for (int i = 0; i < pathLineRecord.pathLine.size(); i++) {
            mSportLatLngs.add(new LatLng(pathLineRecord.pathLine.get(i).latitude, pathLineRecord.pathLine.get(i).longitude));
        }
        mSportLatLngs.add(new LatLng(locData.latitude, locData.longitude));
        mDistance = (double) getDistance(mSportLatLngs);
        double distance = (mDistance / 1000.0);

        // Pace, calories and the displayed values update only once time has passed and more than
        // 0.2 km is covered; until then every display shows 0.00. Example: 600 s over 2 km gives
        // (600 / 60) / 2 = 5.00 min/km.
        if (mDuration > 0 && distance > 0.2) {
            // Pace in minutes per kilometre
            Double maxAvg = (mDuration / 60.0) / distance;
            locData.speed = maxAvg;
            pathLineRecord.distance = distance;
            pathLineRecord.avgspeed = (double) ((mDuration / 60.0) / distance);
            pathLineRecord.duration = mDuration;
            // maxspeed keeps the largest pace value seen so far.
            pathLineRecord.maxspeed = pathLineRecord.maxspeed > maxAvg ? pathLineRecord.maxspeed : maxAvg;
            int mWeigth = 0;
            String strUserInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");

            // USER_INFO holds a JSON UserInfoBean; when nothing is stored, Gson returns null and
            // the calories keep their last value. Example: 2.00 km times a weight of 60 times
            // 1.036 is 124.32 before numberFormat to one decimal.
            UserInfoBean userInfoBean = new Gson().fromJson(strUserInfo, UserInfoBean.class);
            if (userInfoBean != null) {
                mWeigth = Integer.parseInt(userInfoBean.data.weight);
                mCalories = TXStringUtils.numberFormat((TXStringUtils.numberFormat(distance, 2) * mWeigth) * 1.036, 1);
            }
            pathLineRecord.calorie = mCalories;
            // achieve becomes 1 once the kilometre distance reaches tag, for example 10.0 km with
            // the default target.
            pathLineRecord.achieve = (distance >= tag) ? 1 : 0;
            // Unit setting "1" divides the pace by 0.62137 to give minutes per mile, so 5.00
            // min/km shows as 8.05. Distance and calories go through the StringUtils converters.
            if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
                ((TextView) findViewById(R.id.txtAveragePace)).setText(decimalFormat.format((maxAvg / 0.62137)));
                ((TextView) findViewById(R.id.txtAveragePaceM)).setText(decimalFormat.format((maxAvg / 0.62137)));
                ((TextView) findViewById(R.id.txtMileage)).setText(decimalFormat.format(StringUtils.doubleToUnits(distance * 1000)));
                ((TextView) findViewById(R.id.txtMileageM)).setText(decimalFormat.format(StringUtils.doubleToUnits(distance * 1000)));
                ((TextView) findViewById(R.id.txtHeartRate)).setText(decimalFormat.format(StringUtils.doubleToUnitsKcal(mCalories)));
                ((TextView) findViewById(R.id.txtHeartRateM)).setText(decimalFormat.format(StringUtils.doubleToUnitsKcal(mCalories)));
            } else {
                ((TextView) findViewById(R.id.txtAveragePace)).setText(decimalFormat.format((maxAvg)));
                ((TextView) findViewById(R.id.txtAveragePaceM)).setText(decimalFormat.format((maxAvg)));
                ((TextView) findViewById(R.id.txtMileage)).setText(decimalFormat.format(distance));
                ((TextView) findViewById(R.id.txtMileageM)).setText(decimalFormat.format(distance));
                ((TextView) findViewById(R.id.txtHeartRate)).setText(decimalFormat.format(mCalories));
                ((TextView) findViewById(R.id.txtHeartRateM)).setText(decimalFormat.format(mCalories));
            }

        } else {
            ((TextView) findViewById(R.id.txtAveragePace)).setText("0.00");
            ((TextView) findViewById(R.id.txtAveragePaceM)).setText("0.00");
            ((TextView) findViewById(R.id.txtMileage)).setText("0.00");
            ((TextView) findViewById(R.id.txtMileageM)).setText("0.00");
            ((TextView) findViewById(R.id.txtHeartRate)).setText("0.00");
            ((TextView) findViewById(R.id.txtHeartRateM)).setText("0.00");
        }
        // Appended after the distance was computed, because the rebuilt list already included this
        // point.
        pathLineRecord.pathLine.add(locData);
        if (mMapView != null) {
            // clear removes the polyline and the markers, so both are re-added below on each fix.
            mMapView.getMap().clear();
        }

        if (!mSportLatLngs.isEmpty()) {
            // Only the newest point is added, since polylineOptions already holds the earlier ones
            // from previous fixes.
            polylineOptions.add(mSportLatLngs.get(mSportLatLngs.size() - 1));

            if (mListener != null) {
                mListener.onLocationChanged(location);
            }

            if (mMapView != null) {
                // The camera fits all track points with 160 px padding.
                m_aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(mSportLatLngs), 160));
            }

        }


        if (mMapView != null) {
            mOriginPolyline = m_aMap.addPolyline(polylineOptions);
        }


        if (!mSportLatLngs.isEmpty()) {
            // The start marker is drawn at the first track point, titled "s".
            addMarkerToAmap(mSportLatLngs.get(0).latitude, mSportLatLngs.get(0).longitude, "s", R.mipmap.marker_start);

        }

    }

    public void addMarkerToAmap(double latitude, double longitude, String title, int drawableId) {
        // Decodes the drawable on each call; updateLocation calls this once per accepted fix.
        mMapView.getMap().addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(title)
                .snippet("")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawableId)))
                .draggable(false));
    }

    /**
     * Total length of the track in metres.
     */
    private float getDistance(ArrayList<LatLng> list) {
        float distance = 0;
        if (list == null || list.size() == 0) {
            return distance;
        }
        // Sums straight-line distances between consecutive points; a single point gives 0.
        // Example: points 300 m and then 400 m apart give 700.
        for (int i = 0; i < list.size() - 1; i++) {
            LatLng firstLatLng = new LatLng(list.get(i).latitude,
                    list.get(i).longitude);
            LatLng secondLatLng = new LatLng(list.get(i + 1).latitude,
                    list.get(i + 1).longitude);
            distance += AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
        }
        return distance;
    }

    /**
     * Bounds that contain all points of the track.
     */
    private LatLngBounds getLatLngBounds(List<LatLng> pointList) {
        // builder.build needs at least one included point; updateLocation calls this only with a
        // non-empty list.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < pointList.size(); i++) {
            LatLng p = pointList.get(i);
            builder.include(p);
        }
        return builder.build();
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked while a sport is running or paused
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // iSportStatus starts at 1 and becomes 0 only in the stop flow, so Back is blocked
                // during the countdown as well.
                if (iSportStatus != 0) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initData() {

    }
}
