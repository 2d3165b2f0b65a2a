/*
 * Lets the user pick a distance target from 5.0 to 30.0 on a LoopView and saves it per sport type.
 * initData loads the saved value for the walk key when mSportType equals string 309, and for the
 * run key otherwise. It then fills the wheel and moves it to that value. onItemSelected updates
 * tag and the shown text, and btnConfirm writes tag back under the same key before closing. Back
 * closes without saving.
 */
package com.lanrenor.sport.activity.sport;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.ArrayList;

public class SportTargetActivity extends BaseActivity implements OnItemSelectedListener{

    private String mSportType = "";
    private LoopView lvTarget;
    /**
     * Currently chosen target in the list's string form, such as "15.0". It is compared to list
     * entries by string, so the stored format must match.
     */
    private String tag;
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_target,null);
    }

    @Override
    protected void initView() {
        mSportType = getIntent().getStringExtra("mSportType");
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        lvTarget = (LoopView) findViewById(R.id.lvTarget);
        lvTarget.setListener(this);
    }

    @Override
    protected void initData() {
        if (mSportType.equals(getString(R.string.lanrenor_txt_309))){
            tag = TXShareFileUtil.getInstance().getString("KEY_SPORT_WALK_DISTANCE","5.0");
        }else {
            tag = TXShareFileUtil.getInstance().getString("KEY_SPORT_RUN_DISTANCE","15.0");
        }

        list = new ArrayList<>();
        // A double counter makes the entries "5.0", "6.0" … "30.0", 26 in all, matching the string
        // form of the defaults "5.0" and "15.0".
        for (double i = 5.0;i <= 30;i++){
            list.add(i + "");
        }
        lvTarget.setItems(list);
        // A stored value not in the list, such as "5.5", sets no start position. txtValue still
        // shows it, and confirming without scrolling saves it unchanged.
        for (int i = 0;i < list.size();i++){
            if (tag.equals(list.get(i))){
                lvTarget.setInitPosition(i);
            }
        }
        ((TextView)findViewById(R.id.txtValue)).setText(tag);
    }

    @Override
    public void onResponseSuccess(String requestUrl, Object responseObj) {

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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnConfirm:
                // Uses the same type test as initData, so the value is saved under the key it was
                // read from.
                if (mSportType.equals(getString(R.string.lanrenor_txt_309))){
                    TXShareFileUtil.getInstance().putString("KEY_SPORT_WALK_DISTANCE",tag);
                }else {
                    TXShareFileUtil.getInstance().putString("KEY_SPORT_RUN_DISTANCE",tag);
                }
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    @Override
    public void onItemSelected(int index) {
        // The index from the wheel refers to list, which initData built before items were set.
        tag = list.get(index);
        ((TextView)findViewById(R.id.txtValue)).setText(tag);
    }

}
