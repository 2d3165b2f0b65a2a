/*
 * Shows picked local images in a grid for a new post, with an extra placeholder cell for adding
 * more until there are four. Cells for existing images load the file path through Universal Image
 * Loader and show a delete button. Every cell is sized from the screen width measured in the
 * constructor.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.utils.AndroidUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tincent.android.utils.TXSysInfoUtils;

import java.util.ArrayList;

/**
 * 发布帖子的gridview加载图片
 */
public class PicGridAdapter extends BaseAdapter {
    private Context context;

    private boolean isShowDeleteBtn = true;
    private int screenWidth;
    private ArrayList<String> imgArrayList = new ArrayList<String>();
    private DisplayImageOptions options;

    public PicGridAdapter(BaseActivity context) {
        this.context = context;
        screenWidth = TXSysInfoUtils.getDisplayMetrics(context).widthPixels;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits to that list show
     * up at the next refresh.
     */
    public void setDataList(ArrayList<String> imgArrayList) {
        this.imgArrayList = imgArrayList;
        notifyDataSetChanged();
    }

    /**
     * Four images fill the grid with no placeholder; below that there is one extra cell. For
     * example two images give three cells, with the placeholder at position 2, and an empty list
     * gives a single placeholder.
     */
    @Override
    public int getCount() {
        if (imgArrayList.size() == 4) {
            return 4;
        } else {
            return imgArrayList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_release, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (imgArrayList != null && imgArrayList.size() > 0) {
            // The cell just past the last image is the placeholder; an empty URI makes the loader
            // show the default picture set by showImageForEmptyUri.
            if (position == imgArrayList.size()) {
                ImageLoader.getInstance().displayImage("", holder.image, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.about_pic_default) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(R.mipmap.about_pic_default) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.mipmap.about_pic_default) // 设置图片加载或解码过程中发生错误显示的图片
                        .displayer(new SimpleBitmapDisplayer())
                        .build());
            } else {
                holder.btnDelete.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgArrayList.get(position))) {
                    ImageLoader.getInstance().displayImage("file://" + imgArrayList.get(position), holder.image, options);
                }

            }
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.image.setImageResource(R.mipmap.about_pic_default);
        }
        // The cell side is one fifth of the width left after 15dp margins on both sides and four
        // 5dp gaps; for example at 1080px and a density of 3 this gives (1080 - 90 - 60) / 5 =
        // 186px.
        int itemW = (screenWidth - AndroidUtil.dip2px(context, 15) * 2 - AndroidUtil.dip2px(context, 5) * 4) / 5;
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(itemW, itemW);
        holder.image.setLayoutParams(relativeLayoutParams);

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public Button btnDelete;
    }

}
