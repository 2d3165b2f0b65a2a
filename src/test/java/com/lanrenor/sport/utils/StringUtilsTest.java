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
    public void metricByDefault() {
        TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_UNIT, "0");
        assertEquals(2.5, StringUtils.doubleToUnits(2500), 0);
        assertEquals(1.24, StringUtils.doubleToUnits(1235), 0);
        assertEquals(310.8, StringUtils.doubleToUnitsKcal(310.79), 0);
        assertEquals("2.50 km", StringUtils.stringToUnits(context, 2500).toString());
        assertEquals("150.0 kcal", StringUtils.stringToUnitsKcal(context, 150).toString());
    }

    @Test
    public void imperialGivesMilesAndBtu() {
        TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_UNIT, "1");
        assertEquals(1.0, StringUtils.doubleToUnits(1609.344), 0);
        assertEquals(3.11, StringUtils.doubleToUnits(5000), 0);
        assertEquals(396.8, StringUtils.doubleToUnitsKcal(100), 0);
        assertEquals("3.11 mi", StringUtils.stringToUnits(context, 5000).toString());
        assertEquals("396.8 BTU", StringUtils.stringToUnitsKcal(context, 100).toString());
    }
}
