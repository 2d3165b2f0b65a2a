/*
 * Supplies the three splash pages to a ViewPager. Each page inflates the same layout and fills its
 * title and subject text from string resources chosen by position. instantiateItem adds the page
 * view to the container and returns that same view as its key. destroyItem removes it, and
 * isViewFromObject matches on it.
 */
package com.lanrenor.sport.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenor.sport.R;

public class SplashPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private Activity context;

	public SplashPagerAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_splash, null);
		TextView txtRe = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtErr = (TextView) view.findViewById(R.id.txtSubject);
		// Only positions 0–2 are requested because getCount returns 3. Any other position would
		// keep the layout's default text.
		switch (position) {
		case 0:
			txtRe.setText(context.getString(R.string.lanrenor_txt_1431));
			txtErr.setText(context.getString(R.string.lanrenor_txt_144));
			break;
		case 1:
			txtRe.setText(context.getString(R.string.lanrenor_txt_1451));
			txtErr.setText(context.getString(R.string.lanrenor_txt_146));
			break;
		case 2:
			txtRe.setText(context.getString(R.string.lanrenor_txt_1471));
			txtErr.setText(context.getString(R.string.lanrenor_txt_148));
			break;
		}

		// The page must be attached to the container here, because the pager does not add it
		// itself.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so a plain equality check is
		// enough.
		return view.equals(object);
	}

	@Override
	public int getCount() {
		return 3;
	}

}
