package com.alvizo.abt.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Input checks: mobile number format, plain decimal number and SIM state.
 */
public class MethodTool {
	/**
	 * 验证电话号码是否正确
	 */
	public static boolean isMobileNO(String mobiles) {
		// Whole-string match for 11 digits: 1, then 3 to 9, then nine more digits.
		String telRegex = "[1][3-9]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 判断是否为数字（整数或小数）
	 */
	public static boolean isNumeric(String str) {
		// A null argument throws. Signs, a leading dot and exponents do not match: "1.5" passes,
		// while "-1" and ".5" fail.
		return str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * 判断SIM卡是否可用
	 */
	public static boolean isCanUseSim(Context context) {
		try {
			TelephonyManager mgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts; any exception gives false.
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
