package com.lanrenor.sport.utils;

import android.content.Context;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.tincent.android.utils.TXShareFileUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Distance and energy in the unit system the user set (Constants.KEY_SETTING_UNIT: "1" imperial,
 * anything else metric).
 */
public class StringUtils {

    private static final double METRES_PER_MILE = 1609.344;
    private static final double BTU_PER_KCAL = 3.96832;

    private static boolean isImperial() {
        return TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1");
    }

    private static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** Metres as km, or miles in the imperial setting, to 2 places. */
    public static double doubleToUnits(double metres) {
        return round(isImperial() ? metres / METRES_PER_MILE : metres / 1000.0, 2);
    }

    /** Kilocalories, or BTU in the imperial setting, to 1 place. */
    public static double doubleToUnitsKcal(double kcal) {
        return round(isImperial() ? kcal * BTU_PER_KCAL : kcal, 1);
    }

    /** Metres as text with the unit, for example "2.50 km" or "1.55 mi". */
    public static CharSequence stringToUnits(Context context, double metres) {
        String unit = context.getString(isImperial() ? R.string.lanrenor_txt_64_mi : R.string.lanrenor_txt_64);
        return new DecimalFormat("0.00").format(doubleToUnits(metres)) + " " + unit;
    }

    /** Kilocalories as text with the unit, for example "150.0 kcal" or "595.2 BTU". */
    public static CharSequence stringToUnitsKcal(Context context, double kcal) {
        String unit = context.getString(isImperial() ? R.string.lanrenor_txt_65_btu : R.string.lanrenor_txt_65);
        return new DecimalFormat("0.0").format(doubleToUnitsKcal(kcal)) + " " + unit;
    }
}
