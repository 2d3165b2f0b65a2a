/*
 * Checks that imperial mode, set by storing "1" under KEY_SETTING_UNIT, converts 5000 metres to
 * "3.11 mi" (5000 / 1609.344 ≈ 3.107) and 100 kcal to "396.8 BTU" (100 × 3.968).
 */
package com.lanrenor.sport.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrenor.sport.Constants;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imperialGivesMilesAndBtu() {
        // The setting is written before either conversion so that both read imperial mode.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_UNIT, "1");
        assertEquals("3.11 mi", StringUtils.stringToUnits(context, 5000).toString());
        assertEquals("396.8 BTU", StringUtils.stringToUnitsKcal(context, 100).toString());
    }
}
