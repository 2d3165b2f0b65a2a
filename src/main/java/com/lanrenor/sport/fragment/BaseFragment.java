package com.lanrenor.sport.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrenor.sport.activity.BaseActivity;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every page: builds its view from createView() with a hidden no-data view over it, then
 * calls initView() and initData(). While its view lives it receives every TXNativeEvent in
 * onRecvNativeMessage and every server answer through onRecvNetworkResponse, on the main thread.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback, View.OnClickListener {
    protected Handler mHandler = new Handler(Looper.getMainLooper(), this);
    protected View noDataView;
    /** The language code of the screen, e.g. "zh" or "en". */
    protected String icurrnt_laguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        icurrnt_laguage = getResources().getConfiguration().locale.getLanguage();
        View view = createView(inflater);
        FrameLayout root = BaseActivity.frame(getActivity(), view);
        noDataView = root.getChildAt(1);
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Hides the loading view of the screen that holds this page. */
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TXNativeEvent event) {
        onRecvNativeMessage(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TXNetworkEvent event) {
        onRecvNetworkResponse(event);
    }

    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    public void onRecvNetworkResponse(TXNetworkEvent event) {
        if (event.responseType == TXNetworkEvent.RESPONSE_SUCCESS) {
            onResponseSuccess(event.requestTag, event.response);
        } else if (event.responseType == TXNetworkEvent.RESPONSE_EMPTY) {
            onResponseDataEmpty(event);
        } else {
            onResponseFailed(event);
        }
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void onResponseSuccess(String tag, Object data);

    public abstract void onResponseFailed(TXNetworkEvent event);

    public abstract void onResponseDataEmpty(TXNetworkEvent event);
}
