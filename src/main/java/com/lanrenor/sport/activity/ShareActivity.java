/*
 * Shows a summary card and shares a screenshot of it. initView fills text views from same-named
 * intent extras, shows the avatar and name from the stored USER_INFO JSON, and tints the header by
 * the saved share type. The share button captures the window without the status bar, saves it as
 * share.jpg, inserts it into MediaStore and opens an ACTION_SEND chooser with that URI. A cropped
 * bitmap returned for CROP_REQUEST_CODE is shared the same way through shared.
 */
package com.lanrenor.sport.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.UserInfoBean;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXBmpUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareActivity extends BaseActivity {

    /**
     * onActivityResult compares the request code against this value before it reads a cropped
     * bitmap.
     */
    private static final int CROP_REQUEST_CODE = 1002;
    private ImageView imgHead;
    /**
     * Every field except txt00 is filled from the intent extra with the same name; txt00 shows the
     * user name.
     */
    private TextView txt00, txt000, txt01, txt02, txt022, txt03, txt04, txt044, txt05, txt06, txt066;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_share, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        imgHead = findViewById(R.id.imgHead);
        txt00 = findViewById(R.id.txt00);
        txt000 = findViewById(R.id.txt000);
        txt01 = findViewById(R.id.txt01);
        txt02 = findViewById(R.id.txt02);
        txt022 = findViewById(R.id.txt022);
        txt03 = findViewById(R.id.txt03);
        txt04 = findViewById(R.id.txt04);
        txt044 = findViewById(R.id.txt044);
        txt05 = findViewById(R.id.txt05);
        txt06 = findViewById(R.id.txt06);
        txt066 = findViewById(R.id.txt066);
        // A missing extra yields null, which setText displays as empty text.
        txt000.setText(getIntent().getStringExtra("txt000"));
        txt01.setText(getIntent().getStringExtra("txt01"));
        txt02.setText(getIntent().getStringExtra("txt02"));
        txt022.setText(getIntent().getStringExtra("txt022"));
        txt03.setText(getIntent().getStringExtra("txt03"));
        txt04.setText(getIntent().getStringExtra("txt04"));
        txt044.setText(getIntent().getStringExtra("txt044"));
        txt05.setText(getIntent().getStringExtra("txt05"));
        txt06.setText(getIntent().getStringExtra("txt06"));
        txt066.setText(getIntent().getStringExtra("txt066"));
        // USER_INFO holds JSON. Gson returns null for empty input, in which case the avatar and
        // name are left unset.
        String data = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        Gson gson = new Gson();
        UserInfoBean userInfoBean = gson.fromJson(data,
                UserInfoBean.class);
        if(userInfoBean!=null){
            ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            txt00.setText(userInfoBean.data.user_name);
        }
        // The share type picks the header image and the accent colour of three values: "1" uses
        // the primary colour, "2" the heart colour and "3" the sleep colour. The default "0", or
        // any other value, keeps the layout's own look.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_TYPE, "0").equals("1")) {
            findViewById(R.id.rlt_share_defalut_top).setBackgroundResource(R.mipmap.index_home2_step_top);
            txt02.setTextColor(getResources().getColor(R.color.colorPrimary));
            txt04.setTextColor(getResources().getColor(R.color.colorPrimary));
            txt06.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_TYPE, "0").equals("2")) {
            findViewById(R.id.rlt_share_defalut_top).setBackgroundResource(R.mipmap.index_home2_heart_top);
            txt02.setTextColor(getResources().getColor(R.color.color_heart));
            txt04.setTextColor(getResources().getColor(R.color.color_heart));
            txt06.setTextColor(getResources().getColor(R.color.color_heart));
        } else if (TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_TYPE, "0").equals("3")) {
            findViewById(R.id.rlt_share_defalut_top).setBackgroundResource(R.mipmap.index_home2_sleep_top);
            txt02.setTextColor(getResources().getColor(R.color.color_sleep));
            txt04.setTextColor(getResources().getColor(R.color.color_sleep));
            txt06.setTextColor(getResources().getColor(R.color.color_sleep));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponseSuccess(String tag, Object object) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnShare:
                // The screenshot is taken when the button is pressed, so it captures the card
                // exactly as it is drawn at that moment.
                shareBitmap(myShot(this));
                break;

            default:
                break;
        }
    }

    /**
     * From Android 7.0, a file has to be exposed through FileProvider, here with the authority
     * package name + ".fileprovider". Older versions accept a plain file URI.
     */
    private Uri getUri(String path) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return  FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(path));
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Writes share.jpg under IMAGE_DIR and also inserts the bitmap into MediaStore. The MediaStore
     * URI, not the file, is what gets shared, and any exception skips sharing.
     */
    private void shareBitmap(Bitmap shareImageBmp) {
        try {
            TXBmpUtil.saveBitmap(shareImageBmp, Constants.IMAGE_DIR, "share.jpg");
            String url = MediaStore.Images.Media
                    .insertImage(getContentResolver(), shareImageBmp, null, null);
            shared(Uri.parse(url));
        } catch (Exception ex) {
            // sharing is skipped if saving or inserting the image fails
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("nsc", "requestCode:" + requestCode + ":" + resultCode);
        // The cropped bitmap arrives in the "data" extra. A null intent or a null bitmap throws
        // inside the try and is only logged.
        if (requestCode == CROP_REQUEST_CODE) {
            try {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap;
                    bitmap = bundle.getParcelable("data");

                    // JPEG quality is 75 on the 0 to 100 scale.
                    int options = 75;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

                    String url = MediaStore.Images.Media
                            .insertImage(getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(url);
                    shared(uri);
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void shared(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lanrenor_txt_159));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lanrenor_txt_159));//显示内容
        // The chooser is titled with the activity title, and the same string resource is sent as
        // both the subject and the body.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    /**
     * Copies the decor view's drawing cache and crops off the status bar. For example, with a
     * frame top of 72 on a 1080x1920 display, the result is a 1080x1848 bitmap starting at y=72.
     */
    public Bitmap myShot(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        // The top of the visible window frame gives the status bar height that is cropped away
        // below.
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        // 获取屏幕宽和高
        int widths = display.getWidth();
        int heights = display.getHeight();

        // 允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);
        // 去掉状态栏
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights-statusBarHeights);

        // 销毁缓存信息
        view.destroyDrawingCache();

        return bmp;
    }

    /**
     * Returns false, which leaves every message unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * This is empty, so scan results are ignored here.
     */
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }
}
