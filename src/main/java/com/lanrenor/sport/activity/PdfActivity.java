/*
 * Downloads a device manual PDF chosen by the "key_bsw_version" extra and the UI language, then
 * shows it in a PDFView. initData starts DownloadService with the URL, directory and file name.
 * Progress and completion return as native events in onRecvNativeMessage, which posts codes 9002
 * and 9001 to mMainHandler; handleMessage switches on those codes to update the progress bar or
 * load the downloaded file. A separate picker path (pickFile, then the permission request, then
 * launchPicker) feeds a chosen URI to displayFromUri through onResult. The listener callbacks
 * track the current page and log document metadata and bookmarks.
 */
package com.lanrenor.sport.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.VersionDownLoadProgress;
import com.lanrenor.sport.utils.DownloadService;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import java.io.File;
import java.util.List;

public class PdfActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Last page reported by onPageChanged; every display method opens at this page.
     */
    private Integer pageNumber = 0;
    private ProgressBar pb_main_download;
    /**
     * Matches the permission request in pickFile with its answer in onRequestPermissionsResult.
     */
    public static final int PERMISSION_CODE = 42042;
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final int REQUEST_CODE = 42;
    private static final String TAG = "PdfActivity";

    public static final String SAMPLE_FILE = "about.pdf";

    /**
     * Resolves to "watchfile_about.pdf"; the same name is given to DownloadService and read back
     * by displayFromFile under Constants.UPATE_DIR.
     */
    private String fileNamePath = "watchfile" + "_" + SAMPLE_FILE;

    private PDFView pdfView;

    private FrameLayout btnBack;

    private Uri uri;
    private String pdfFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_pdf, null);
    }

    @Override
    protected void initView() {

        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        pb_main_download = (ProgressBar) findViewById(R.id.pb_main_download);
        // The bar stays hidden until the first "downloading" event.
        pb_main_download.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_119));
    }

    @Override
    protected void initData() {

        // The extra must be present, since equals is called on it; "206" and "211" each pick their
        // own file, and any other value picks the 202 file.
        String version = getIntent().getStringExtra("key_bsw_version");

        // pick the manual for the device version and the UI language
        final String url = (getResources().getConfiguration().locale.getLanguage()
                .endsWith("zh")) ?
                ((version.equals("206")) ? "http://downloads.example:99/BSW206-CN.pdf" : (version.equals("211")) ? "http://downloads.example:99/BSW211-CN.pdf" : "http://downloads.example:99/BSW202-CN.pdf") :
                ((version.equals("206")) ? "http://downloads.example:99/BSW206-EN.pdf" : (version.equals("211")) ? "http://downloads.example:99/BSW211-EN.pdf" : "http://downloads.example:99/BSW202-EN.pdf");
        // Starting with flag "start" begins the download; the same service receives flag "stop"
        // once the download succeeds.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("flag", "start");
        intent.putExtra("url", url);
        intent.putExtra("down_dir", Constants.UPATE_DIR);
        intent.putExtra("file_name", fileNamePath);
        startService(intent);

        pb_main_download.setVisibility(View.GONE);
    }


    private void displayFromUri(Uri uri) {
        // The title name comes from the provider's display name, falling back to the URI's last
        // path segment.
        pdfFileName = getFileName(uri);

        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .swipeHorizontal(false)
                .onPageError(this)
                .load();
    }

    private void displayFromAsset(String assetFileName) {
        pdfFileName = assetFileName;

        pdfView.fromAsset(pdfFileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    private void displayFromFile(String pdffileName) {

        pdfFileName = pdffileName;

        // The file is always UPATE_DIR + fileNamePath; the parameter is only stored as the name
        // used in the page title. swipeHorizontal is set twice, and the later call leaves it
        // false, giving vertical paging.
        File file = new File(Constants.UPATE_DIR + fileNamePath);


        pdfView.fromFile(file)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .swipeHorizontal(true)
                .swipeHorizontal(false)
                .onPageError(this)
                .enableSwipe(true)
                .enableAntialiasing(true)
                .load();
    }


    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        switch (event.eventType) {
            case "downloading":
                // The percentage is stored in iProccess and 9002 is posted so handleMessage
                // applies it to the bar, which is made visible here.
                Log.e(TAG, "downloading " + ((VersionDownLoadProgress) event).downLoad_progress + "%");
                iProccess = ((VersionDownLoadProgress) event).downLoad_progress;
                mMainHandler.sendEmptyMessage(9002);
                pb_main_download.setVisibility(View.VISIBLE);

                break;
            case "download_success":
                Log.e(TAG, "download_success");
                // On success the service is told to stop, 9001 triggers displayFromFile, and the
                // bar is hidden.
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("flag", "stop");
                startService(intent);
                mMainHandler.sendEmptyMessage(9001);
                pb_main_download.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Latest download percentage; written by the "downloading" event and read by the 9002 branch
     * of handleMessage.
     */
    int iProccess = 0;

    @Override
    public void onResponseSuccess(String requestTag, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 9002:
                pb_main_download.setProgress(iProccess);
                break;
            case 9001:
                displayFromFile("fdasfdsa");
                break;
        }
        // Returns false for every message, including the two it acts on.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public void onResult(int resultCode, Intent intent) {
        // Only RESULT_OK is acted on; the returned URI is kept in uri so afterViews can show it
        // again.
        if (resultCode == Activity.RESULT_OK) {
            uri = intent.getData();
            displayFromUri(uri);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // The page is shown 1-based: index 0 of a 12-page file named X gives "X 1 / 12".
        setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }


    public String getFileName(Uri uri) {
        String result = null;
        // Only content URIs are queried, and the cursor is closed in the finally block whether or
        // not a row was read.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void loadComplete(int nbPages) {
        // Document metadata is logged at error level, followed by the bookmark tree.
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        // Walks depth-first, adding one "-" per nesting level, so a top-level bookmark prints with
        // "-" and its child with "--".
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            // The picker opens only if the first grant result is granted; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchPicker();
            }
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "Cannot load page " + page);
    }

    void pickFile() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                READ_EXTERNAL_STORAGE);
        // Without the permission, the request is made and the method returns; the picker then
        // opens from onRequestPermissionsResult once access is granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{READ_EXTERNAL_STORAGE},
                    PERMISSION_CODE
            );
            return;
        }
        launchPicker();
    }

    void launchPicker() {
        Intent intent;

        // Asks for any PDF content; if no activity can handle the request, a toast is shown
        // instead.
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            //alert user that file manager not working
            Toast.makeText(this, R.string.lanrenor_txt_97, Toast.LENGTH_SHORT).show();
        }
    }

    void afterViews() {
        // The background is light gray; a previously picked uri is shown again, and the title is
        // set to the current file name.
        pdfView.setBackgroundColor(Color.LTGRAY);
        if (uri != null) {
            displayFromUri(uri);
        }
        setTitle(pdfFileName);
    }
}
