/*
 * Shows the privacy policy as a PDF from the app's assets and records whether the user agrees. The
 * checkbox reads its starting state from the AGREET_PRIVATE_POLICY flag in TXShareFileUtil. It
 * writes the flag back on each change, with blue text when checked and black otherwise. The PDF is
 * chosen by device language and loaded once in initView. The PDF page, load and draw callbacks do
 * nothing, and back closes the screen.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class PrivatePolicyActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener,OnDrawListener {
    private PDFView pdfView_private_polivy;
    /**
     * Page the PDF opens at; 0 is the first page.
     */
    private Integer pageNumber = 0;
    private CheckBox chkAgreet;

    private FrameLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return this.getLayoutInflater().inflate(R.layout.activity_private_policy, null);
    }

    @Override
    protected void initView() {
        btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        chkAgreet = (CheckBox) this.findViewById(R.id.chkAgreet);
        // The listener is attached before the saved state is restored below. So setChecked fires
        // it whenever the restored value differs from the box's current state, rewriting the same
        // flag.
        chkAgreet.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            TXShareFileUtil.getInstance().putBoolean("AGREET_PRIVATE_POLICY",isCheck);
            if (isCheck) {
                chkAgreet.setTextColor(Color.BLUE);
            }else{
                chkAgreet.setTextColor(Color.BLACK);
            }
            });

        // An absent flag defaults to false, which means not agreed.
        if (TXShareFileUtil.getInstance().getBoolean("AGREET_PRIVATE_POLICY",false)) {
            chkAgreet.setTextColor(Color.BLUE);
            chkAgreet.setChecked(true);
        }else{
            chkAgreet.setTextColor(Color.BLACK);
            chkAgreet.setChecked(false);
        }

        pdfView_private_polivy = (PDFView) this.findViewById(R.id.pdfView_private_polivy);
        ((TextView) this.findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_247));

        try {
            String assetName = null;
            // Only the language code is tested. zh, for example from a zh_TW locale, gets the
            // unsuffixed file, and ja gets the _ja file. Anything else, such as fr, gets the _en
            // file.
            String language = getResources().getConfiguration().locale.getLanguage();
            if (language.endsWith("zh")) {
                assetName = "lanrenor_privatepolicy.pdf";
            }
            else if (language.endsWith("ja")) {
                assetName = "lanrenor_privatepolicy_ja.pdf";
            }else{
                assetName = "lanrenor_privatepolicy_en.pdf";
            }
            displayFromAsset(assetName);
        }catch (Exception ee){

        }
    }

    /**
     * Loads the named asset with vertical swiping and no minimap, starting at pageNumber. It
     * registers this activity for the page-change, load and draw callbacks.
     */
    private void displayFromAsset(String assetFileName) {
        pdfView_private_polivy.fromAsset(assetFileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)// 设置翻页方向
                .enableSwipe(true)
                .load();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String type, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }


    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    /**
     * The PDF listener methods are empty; they exist because the class implements those three
     * interfaces.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
