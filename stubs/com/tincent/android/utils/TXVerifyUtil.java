// Stand-in for the app framework's com.tincent.android.utils.TXVerifyUtil: form checks.
package com.tincent.android.utils;

import android.widget.EditText;

import java.util.regex.Pattern;

public class TXVerifyUtil {
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A phone number without its country code: 5 to 15 digits. */
    public static boolean checkCellphone(EditText editText) {
        return editText.getText().toString().trim().matches("\\d{5,15}");
    }

    /** Letters and digits only; the forms check the length themselves. */
    public static boolean isPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]+");
    }
}
