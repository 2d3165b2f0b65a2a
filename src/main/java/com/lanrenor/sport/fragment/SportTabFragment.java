/*
 * Shows one sport type's distance for the current month and opens that type's list, target,
 * setting and start screens. initView wires the click listeners, shows or hides the permission
 * button and sends a GET request tagged with mType. onResponseSuccess parses the JSON reply with
 * Gson and fills the total, count and unit texts in metres or miles, as the unit setting says. The
 * native events "goRefreshSportData" and "EVENT_APP_UNIT" send the same month-range request again.
 * Location permission is asked for with request code 0, and a denial shows a notice dialog.
 */
package com.lanrenor.sport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.sport.SportListActivity;
import com.lanrenor.sport.activity.sport.SportSettingActivity;
import com.lanrenor.sport.activity.sport.SportStartActivity;
import com.lanrenor.sport.activity.sport.SportTargetActivity;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.LocatispListBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CommomDialog;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 运动类型页：本月运动距离统计及入口
 */
public class SportTabFragment extends BaseFragment {
    // 参数
    private static final String ARG_TITLE = "title";
    private static final String ARG_TYPE = "type";
    private String mTitle;
    /**
     * Sport type label, read from the arguments. It feeds the title, the request tag, the
     * walk/running mode choice and every screen launched from here.
     */
    private String mType;
    private View mrootView;
    /**
     * Starts non-null and is replaced by each parsed reply. It is reset to an empty bean if Gson
     * returns null.
     */
    private LocatispListBean mLocatispListData = new LocatispListBean();
    /**
     * Both location permissions are checked together: lacksPermissions reports true if either one
     * is denied.
     */
    String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};


	public SportTabFragment() {
		// Required empty public constructor
	}

	/**
	 * Puts title and type into the arguments bundle, so onCreate can read them back after the
	 * system recreates the fragment.
	 */
	public static SportTabFragment newInstance(String title, String type)
	{
        SportTabFragment fragment = new SportTabFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TYPE, type);
		fragment.setArguments(args);
		Log.e("SportTabFragment", "newInstance " + type);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments are only set by newInstance. Without them mType stays null, yet it is
		// dereferenced in initView and getLocatispData, so create the fragment through
		// newInstance.
		if (getArguments() != null) {
			mTitle = getArguments().getString(ARG_TITLE);
			mType = getArguments().getString(ARG_TYPE);
		}
		Log.e("SportTabFragment", "onCreate " + mType);
	}

	@Override
	public View createView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.fragment_sport_tab, null);
	}

    @Override
    public void initView(View rootView) {
        mrootView = rootView;
        rootView.findViewById(R.id.btnCheckPemission).setOnClickListener(this);
        // The permission button is shown only while at least one of the two location permissions
        // is still denied.
        if (!lacksPermissions(getContext(), PERMISSIONS_LOCATION)) {
            mrootView.findViewById(R.id.btnCheckPemission).setVisibility(View.INVISIBLE);
        }
        else{
            mrootView.findViewById(R.id.btnCheckPemission).setVisibility(View.VISIBLE);
        }
        mrootView.findViewById(R.id.txtTotal).setOnClickListener(this);
        mrootView.findViewById(R.id.txtCount).setOnClickListener(this);
        mrootView.findViewById(R.id.btnTarget).setOnClickListener(this);
        mrootView.findViewById(R.id.btnSetting).setOnClickListener(this);
        // btnSetting gets a listener but is then hidden.
        mrootView.findViewById(R.id.btnSetting).setVisibility(View.GONE);
        mrootView.findViewById(R.id.btnStart).setOnClickListener(this);

        // Requests the current month up to today as yyyy-MM-dd strings. On the 15th, for example,
        // getLocatispData turns this into day 01 00:00:00 through day 15 23:59:59.
        getLocatispData(TXDateUtil.date2Str( TXDateUtil.getFirstMonthDay(new Date()),"yyyy-MM-dd" ),
                TXDateUtil.date2Str( new Date(),"yyyy-MM-dd" ));

        ((TextView)rootView.findViewById(R.id.txtTitle)).setText(getContext().getString(R.string.lanrenor_txt_312) + mType);
        Log.e("SportTabFragment", "initView " + mType);
    }

    @Override
    public void initData() {
        Log.e("SportTabFragment", "initData " + mType);
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        // The result is assumed to be a JSONObject. A reply of any other type would fail this
        // cast.
        JSONObject data = ((JSONObject)result);
        // The tag carries mType, so each tab instance only reacts to the reply for its own
        // request.
        if(tag.equals("URL_GET_LOCATIS1_DATA_" + mType))
        {
            System.out.print(data.toString());
            mLocatispListData= (new Gson()).fromJson(data.toString(), LocatispListBean.class);
            if(mLocatispListData == null)
            {
                mLocatispListData = new LocatispListBean();
            }

            // The unit label defaults to lanrenor_txt_64 and switches to the miles label only when
            // the setting is "1".
            String unit_1 = getString(R.string.lanrenor_txt_64);
            if(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0").equals("1"))
            {
                unit_1 = getString(R.string.lanrenor_txt_64_mi);
            }

            // The first list entry's distance fills txtTotal, and the month's totaldistance fills
            // the count line.
            if(mLocatispListData.data.data.size() > 0)
            {
                String sport_mode = mLocatispListData.data.data.get(0).sport_mode;
                String cur_mode = mType.equals(getString(R.string.lanrenor_txt_309)) ? "walk":"running";
                // When the first entry's mode differs from this tab's mode, nothing is updated and
                // the views keep their earlier text.
                if(sport_mode.equals(cur_mode))
                {
                    // In miles mode, distances are multiplied by 1000 before
                    // StringUtils.doubleToUnits converts them; for example, 1.5 becomes 1500.0. In
                    // metric mode the raw values are shown as they are.
                    if(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0").equals("1"))//公制单位（0）米/英制单位（1）英里）
                    {
                        ((TextView)mrootView.findViewById(R.id.txtTotal)).setText("" +
                                StringUtils.doubleToUnits(mLocatispListData.data.data.get(0).distance * 1000));

                        ((TextView)mrootView.findViewById(R.id.txtCount)).setText(
                                getContext().getString(R.string.lanrenor_txt_313).replace("0.00",
                                        StringUtils.doubleToUnits(mLocatispListData.data.totaldistance * 1000) + " " + unit_1));
                        ((TextView)mrootView.findViewById(R.id.txtTotalUnit)).setText(getString(R.string.lanrenor_txt_64_mi));
                    }
                    else{
                        ((TextView)mrootView.findViewById(R.id.txtTotal)).setText("" +
                                mLocatispListData.data.data.get(0).distance);

                        ((TextView)mrootView.findViewById(R.id.txtCount)).setText(
                                getContext().getString(R.string.lanrenor_txt_313).replace("0.00",
                                        mLocatispListData.data.totaldistance + " " + unit_1));
                        ((TextView)mrootView.findViewById(R.id.txtTotalUnit)).setText(getString(R.string.lanrenor_txt_64));
                    }
                }
            }
            else {
                // An empty list still sets the unit label for the current setting and shows 0.00
                // in both texts.
                if(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0").equals("1"))//公制单位（0）米/英制单位（1）英里）
                {
                    ((TextView)mrootView.findViewById(R.id.txtTotalUnit)).setText(getString(R.string.lanrenor_txt_64_mi));
                }
                else{
                    ((TextView)mrootView.findViewById(R.id.txtTotalUnit)).setText(getString(R.string.lanrenor_txt_64));
                }
                ((TextView)mrootView.findViewById(R.id.txtTotal)).setText("0.00");

                ((TextView)mrootView.findViewById(R.id.txtCount)).setText(
                        getContext().getString(R.string.lanrenor_txt_313).replace("0.00",
                                "0.00" + " " + unit_1));
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        Log.e("SportTabFragment", "onResume " + mType);
	}

	@Override
	public void onResponseDataEmpty(TXNetworkEvent event) {
	}

	@Override
	public void onResponseFailed(TXNetworkEvent event) {
	}

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent response) {
        super.onRecvNetworkResponse(response);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Both events rebuild the same current-month request. After a unit change, the reply
        // redraws the texts in the new unit.
        if (event.eventType.equals("goRefreshSportData"))
        {
            getLocatispData(TXDateUtil.date2Str( TXDateUtil.getFirstMonthDay(new Date()),"yyyy-MM-dd" ),
                    TXDateUtil.date2Str( new Date(),"yyyy-MM-dd" ));
        }
        else if (event.eventType.equals("EVENT_APP_UNIT"))
        {
            getLocatispData(TXDateUtil.date2Str( TXDateUtil.getFirstMonthDay(new Date()),"yyyy-MM-dd" ),
                    TXDateUtil.date2Str( new Date(),"yyyy-MM-dd" ));
        }

    }

    @Override
    public void onClick(View v) {
        // Every navigation case passes mType as the "mSportType" extra.
        switch (v.getId())
        {
            case R.id.txtTotal:
            case R.id.txtCount:{
                Intent intent = new Intent(getActivity(), SportListActivity.class);
                intent.putExtra("mSportType",mType);
                startActivity(intent);
            }break;

            case R.id.btnSetting:{
                Intent intent = new Intent(getActivity(), SportSettingActivity.class);
                intent.putExtra("mSportType",mType);
                startActivity(intent);
            }break;

            case R.id.btnTarget:{
                Intent intent = new Intent(getActivity(), SportTargetActivity.class);
                intent.putExtra("mSportType",mType);
                startActivity(intent);
            }break;

            case R.id.btnStart:{
                // A workout starts only after the user confirms. On any other close the listener
                // does nothing.
                CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_260_1),
                        new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    Intent intent = new Intent(getActivity(), SportStartActivity.class);
                                    intent.putExtra("mSportType",mType);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.setTitle(getString(R.string.notes)).show();
            }break;

            case R.id.btnCheckPemission:{
                // Permission is requested only when something is missing. Request code 0 must
                // match the case in onRequestPermissionsResult.
                if (lacksPermissions(getActivity(),PERMISSIONS_LOCATION)) {// 没有定位权限
                    requestPermissions(PERMISSIONS_LOCATION,
                            0);
                }
            }break;
        }
    }

    /**
     * Returns true at the first denied permission, and false for an empty array or when all are
     * granted.
     */
    public static boolean lacksPermissions(Context mContexts, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContexts, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context mContexts, String permission) {
        // Any status other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 0:{
                // The first denied result shows the notice and leaves the loop. For granted
                // results, button visibility follows the coarse location permission alone. The
                // break after the loop ends the switch case.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        showPermissions();
                        break;
                    }
                    if (!lacksPermissions(getContext(),new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {//有
                        mrootView.findViewById(R.id.btnCheckPemission).setVisibility(View.INVISIBLE);
                    }
                    else {
                        mrootView.findViewById(R.id.btnCheckPemission).setVisibility(View.VISIBLE);
                    }
                }break;
            }
        }
    }

    /**
     * Informational dialog only: confirming just dismisses it and nothing is re-requested.
     */
    private void showPermissions(){
        CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialog,
                getString(R.string.lanrenor_txt_242),
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setTitle(getString(R.string.notes)).show();
    }

    /**
     * time1 and time2 must be yyyy-MM-dd dates. The appended times make the range cover both whole
     * days.
     */
    private void getLocatispData(String time1,String time2){
        GetHistoryDataRequestFactory methodFactory = new GetHistoryDataRequestFactory();
        methodFactory.setStartTime(time1 + " 00:00:00");
        methodFactory.setEndTime(time2 + " 23:59:59");
        // This must map mType to a mode exactly as onResponseSuccess does. The label lanrenor_txt_309
        // selects "walk", and any other type selects "running".
        String cur_mode = mType.equals(getString(R.string.lanrenor_txt_309)) ? "walk":"running";
        methodFactory.setSportMode(cur_mode);
        // An empty user code is sent if "USER_CODE" was never stored.
        methodFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = methodFactory.getUrlWithQueryString(Constants.URL_GET_LOCATION2_DATA);
        // The request tag must stay identical to the one onResponseSuccess compares, or replies
        // are ignored.
        LanrenorManager.getInstance().makeGetRequest(url,methodFactory.create(),"URL_GET_LOCATIS1_DATA_" + mType);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // No messages are handled here; returning false leaves them to other handlers.
        return false;
    }

}
