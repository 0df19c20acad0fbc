/*
 * Normalizes phone numbers and builds the app's user-agent string. getNormNum turns numbers under
 * country code 54 into 54, an optional 9 and a ten-digit local part, and returns "" when the
 * length doesn't fit. Other international numbers are only stripped to digits. getUserAgent joins
 * a prefix, the package name, the versionCode and the SDK level.
 */
package com.norradex.karcli.cliente.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util {

    private static final String TAG = "Util";

    /**
     * Each substring call needs enough characters at that step, so short input such as four digits
     * throws StringIndexOutOfBoundsException. For example, "15 1234-5678" with both flags false
     * becomes the digits 1512345678, loses the leading 15, has 11 prepended at length 8, and
     * returns 541112345678.
     */
    public static String getNormNum(String numS, boolean intlCode, boolean mobile) {
        if ((numS.substring(0,1).equals("+") && !numS.substring(0,3).equals("+54")) || (numS.substring(0,2).equals("00") && !numS.substring(0,4).equals("0054"))) {
            // International Number
            numS= numS.replaceAll("[^0-9]", "");
            if (numS.substring(0,2).equals("00")) numS= numS.substring(2);
            if (intlCode) numS= "+" + numS;
            // For example, "+1 555 123 4567" with intlCode gives "+15551234567", which is long
            // enough to keep.
            if (numS.length() < (intlCode ? 10 : 9)) numS= "";
        } else {
            if (numS.substring(0,4).equals("+549")) {
                numS= numS.substring(4);
            }
            if (numS.substring(0,3).equals("+54")) {
                numS= numS.substring(3);
            }
            numS= numS.replaceAll("[^0-9]", "");
            if (numS.substring(0,5).equals("00549")) {
                numS= numS.substring(5);
            }
            if (numS.substring(0,4).equals("0054")) {
                numS= numS.substring(4);
            }
            if (numS.substring(0,1).equals("0")) {
                numS= numS.substring(1);
            }
            if (numS.substring(0,2).equals("15")) {
                numS= numS.substring(2);
            }
            if (numS.length() == 8) {
                numS= "11" + numS;
            }
            if (numS.length() == 12) {
                numS= numS.replaceFirst("15", "");
            }
            numS= (intlCode ? "+" : "") + "54" + (mobile ? "9" : "") + numS;

            if (numS.length() != (intlCode ? 13 : 12) + (mobile ? 1 : 0)) numS= "";
        }
        return numS;
    }

    public static String getUserAgent(Context context) {
        int versionNumber = 0;
        try {
            versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.getInstance(context).logError(TAG, "onStartOrUpgrade", e);
        }
        String androidOS = "Android";
        return AppConstant.USER_AGENT_PREFIX + context.getPackageName() + "/" + versionNumber + "; Android/" + Build.VERSION.SDK_INT + "; " + androidOS;
    }
}
