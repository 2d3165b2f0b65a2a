/*
 * Hooks the Nordic DFU library's base service into the app and names no activity as its
 * notification target.
 */
package com.lanrenor.sport;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return null;
	}
}
