/*
 * Collects network and SIM details from TelephonyManager into newline-separated "name = value"
 * text, one line per property.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {

    private TelephonyManager telephonyManager;

    public PhoneInfoUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("NetworkOperatorName = ").append(telephonyManager.getNetworkOperatorName());
            sb.append("\nNetworkOperator = ").append(telephonyManager.getNetworkOperator());
            sb.append("\nNetworkCountryIso = ").append(telephonyManager.getNetworkCountryIso());
            sb.append("\nSimOperatorName = ").append(telephonyManager.getSimOperatorName());
            sb.append("\nSimCountryIso = ").append(telephonyManager.getSimCountryIso());
            // Phone type and network type are appended as the framework's integer codes, not
            // names.
            sb.append("\nPhoneType = ").append(telephonyManager.getPhoneType());
            sb.append("\nNetworkRoaming = ").append(telephonyManager.isNetworkRoaming());
            sb.append("\nNetworkType = ").append(telephonyManager.getNetworkType());
        } catch (SecurityException e) {
            // A SecurityException stops the list at the failing call; the lines gathered so far
            // are still returned.
            TagUtil.TagError(e.toString());
        }
        return sb.toString();
    }
}
