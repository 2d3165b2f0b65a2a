/*
 * Shows the software licence as a PDF chosen by the device language, with an agree checkbox whose
 * state is saved under AGREET_SOFTWARE_LICENSE. initView first attaches the checkbox listener,
 * then restores the checkbox from the stored flag, then loads the PDF from the app assets through
 * displayFromAsset. SplashPageActivity reads the same flag in onResume and keeps sending the user
 * to the terms screen until both this flag and the privacy flag are true. The PDF callbacks and
 * the network callbacks are empty.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.Locale;

public class SoftwareLicenseActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {


    private FrameLayout btnBack;
    private CheckBox chkAgreet;

    private PDFView pdfView_software_license;
    /**
     * Page the viewer opens on. Nothing in this class changes it from 0, so the document opens at
     * its first page.
     */
    private Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_software_license, null);
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        chkAgreet = (CheckBox) findViewById(R.id.chkAgreet);
        // Every change of the checkbox writes the flag at once and sets the text blue for agreed
        // or black for not, so the choice is saved even if the user leaves with Back.
        chkAgreet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TXShareFileUtil.getInstance().putBoolean("AGREET_SOFTWARE_LICENSE", isChecked);
                if (isChecked) {
                    chkAgreet.setTextColor(Color.BLUE);
                } else {
                    chkAgreet.setTextColor(Color.BLACK);
                }
            }
        });
        // Runs after the listener is attached. CompoundButton calls the listener only when the
        // checked state actually changes, and here that call just writes back the value that was
        // read.
        if (TXShareFileUtil.getInstance().getBoolean("AGREET_SOFTWARE_LICENSE", false) == true) {
            chkAgreet.setTextColor(Color.BLUE);
            chkAgreet.setChecked(true);
        } else {
            chkAgreet.setTextColor(Color.BLACK);
            chkAgreet.setChecked(false);
        }

        pdfView_software_license = (PDFView) findViewById(R.id.pdfView_software_license);
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_248));
        try {
            // getLanguage gives the bare language code, so "ja" picks softwarelicense_ja.pdf. Any
            // language other than zh or ja, such as "fr", falls back to softwarelicense_en.pdf,
            // and the zh branch keeps the default file name.
            Locale currentLocale = getResources().getConfiguration().locale;
            String mLanguage = currentLocale.getLanguage();

            String mMessage = "softwarelicense.pdf";
            if (mLanguage.endsWith("zh")) {
                mMessage = "softwarelicense.pdf";
            } else if (mLanguage.endsWith("ja")) {
                mMessage = "softwarelicense_ja.pdf";
            } else {
                mMessage = "softwarelicense_en.pdf";
            }
            displayFromAsset(mMessage);
        } catch (Exception e) {
            // a failed load leaves the viewer empty
        }
    }

    /**
     * Loads the named asset into the PDF view with vertical swipe and no minimap, and registers
     * this activity for the page, load and draw callbacks.
     */
    private void displayFromAsset(String assetFileName) {
        pdfView_software_license.fromAsset(assetFileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }


    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponseSuccess(String s, Object o) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; the checkbox saves its own state, so closing needs no
        // extra step.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;


        }
    }
}
