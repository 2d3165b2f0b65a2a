/*
 * Shows a PDF bundled in the app's assets in a vertically swiped PDFView, with no minimap, opening
 * at pageNumber. The title comes from a string resource, and the back button closes the screen.
 * The locale check picks the asset name, though every branch names appinfo_list.pdf. The page,
 * load and draw callbacks, like the network and scan hooks, are empty, so nothing reacts to paging
 * or loading.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tincent.android.event.TXNetworkEvent;

import java.util.Locale;

public class AppInfoListActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {

    private FrameLayout btnBack;
    private PDFView pdfView_private_polivy;
    /**
     * Passed as defaultPage. It stays 0, since onPageChanged doesn't store the page, so the
     * document opens on its first page.
     */
    private Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_app_info_list, null);
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        pdfView_private_polivy = (PDFView) findViewById(R.id.pdfView_private_polivy);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.lanrenor_txt_247_1));
        // Any exception from the locale lookup or from starting the load is swallowed. The screen
        // stays open with its title and back button.
        try {
            String boktype;
            Locale currentLocale = getResources().getConfiguration().locale;
            String language = currentLocale.getLanguage();
            // The language is matched by its ending, for example "zh" or "ja".
            if (language.endsWith("zh")) {
                boktype = "appinfo_list.pdf";
            } else if (language.endsWith("ja")) {
                boktype = "appinfo_list.pdf";
            } else {
                boktype = "appinfo_list.pdf";
            }
            displayFromAsset(boktype);// 从asset 打开pdf

        } catch (Exception e) {
            // 加载失败时忽略
        }
    }


    /**
     * Reads the named file from the app's assets. This activity is registered for page change,
     * load and draw, so those callbacks run here but do nothing.
     */
    private void displayFromAsset(String BossName) {
        pdfView_private_polivy.fromAsset(BossName)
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
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponseSuccess(String what, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {

    }


    /**
     * The listener callbacks below are required by the implemented PDFView interfaces and have no
     * effect.
     */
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
        // Only the back button has a click listener on this screen.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
