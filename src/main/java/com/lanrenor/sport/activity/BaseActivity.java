package com.lanrenor.sport.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tincent.android.AbsApplication;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen: builds the content from inflateContentView() with a no-data view and a
 * loading view over it, then calls initView() and initData(). While the screen lives it receives
 * every TXNativeEvent in onRecvNativeMessage and every server answer in onResponseSuccess /
 * onResponseDataEmpty / onResponseFailed, on the main thread; each screen picks by tag.
 */
public abstract class BaseActivity extends FragmentActivity
        implements Handler.Callback, View.OnClickListener, BluetoothAdapter.LeScanCallback {
    protected AbsApplication mApplication;
    protected BluetoothAdapter mBluetoothAdapter;
    protected Handler mMainHandler;
    /** Shown by a screen when there is nothing to show; hidden at first. */
    protected View noDataView;
    /** When true, onResume asks once for the permissions the app needs that are not granted yet. */
    protected boolean isNeedCheck = true;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof AbsApplication) {
            mApplication = (AbsApplication) getApplication();
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        applyLanguage();
        FrameLayout root = frame(this, inflateContentView());
        noDataView = root.getChildAt(1);
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        // takes the touches while shown, so nothing is tapped twice during a request
        loadingView.setClickable(true);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    /** The language picked on the about screen (KEY_LANGUAGE_TYPE 1 English, 2 Chinese, 3 Japanese; 0 the system's). */
    private void applyLanguage() {
        int type = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_LANGUAGE_TYPE", "0"));
        if (type > 0 && type < 4) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(new Locale(new String[]{"en", "zh", "ja"}[type - 1]));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /** The content view with a hidden no-data text over it (child 1). */
    public static FrameLayout frame(Context context, View content) {
        FrameLayout root = new FrameLayout(context);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView noData = new TextView(context);
        boolean zh = context.getResources().getConfiguration().locale.getLanguage().equals("zh");
        noData.setText(zh ? "暂无数据" : "No data");
        noData.setTextColor(Color.GRAY);
        noData.setVisibility(View.GONE);
        root.addView(noData, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            isNeedCheck = false;
            List<String> missing = new ArrayList<>();
            List<String> needed = new ArrayList<>();
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
            needed.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // the app's folders lie on shared storage below Android 11
                needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            for (String permission : needed) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                // MainActivity answers request code 0 with its permission notice
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TXNativeEvent event) {
        onRecvNativeMessage(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TXNetworkEvent event) {
        if (event.responseType == TXNetworkEvent.RESPONSE_SUCCESS) {
            onResponseSuccess(event.requestTag, event.response);
        } else if (event.responseType == TXNetworkEvent.RESPONSE_EMPTY) {
            onResponseDataEmpty(event);
        } else {
            onResponseFailed(event);
        }
    }

    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    protected abstract View inflateContentView();

    protected abstract void initView();

    protected abstract void initData();

    public abstract void onResponseSuccess(String tag, Object data);

    public abstract void onResponseFailed(TXNetworkEvent event);

    public abstract void onResponseDataEmpty(TXNetworkEvent event);
}
