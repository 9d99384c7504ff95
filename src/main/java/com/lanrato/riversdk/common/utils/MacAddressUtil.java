/*
 * The public method returns an empty string without reading anything from the device. The private
 * helpers look up a network interface's hardware address, first through the Wi-Fi service, then by
 * reading the sysfs address file for wlan0 and then for eth0. A separate helper strips whitespace
 * and maps blank results to null.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MacAddressUtil {
	public static String getMacAddress2(Context context) {
		return "";
	}

	private static String getWifiMacAddress(Context context){
		String macAddress = null;

		// Any exception from the Wi-Fi service is swallowed, so the lookup falls through to the
		// sysfs files.
		try {
			macAddress = ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if(macAddress != null){
				return macAddress;
			}
		} catch (Exception e) {
		}

		// Null is returned only when both the wlan0 and the eth0 reads fail.
		macAddress = readMacFromSysFile("wlan0");
		if (null == macAddress) {
			macAddress = readMacFromSysFile("eth0");
			if (null == macAddress) return null;
		}

		return macAddress;
	}

	private static String readMacFromSysFile(String nic){
		try {
			// For "wlan0" this reads /sys/class/net/wlan0/address.
			String filePath = "/sys/class/net/" + nic + "/address";
			StringBuilder fileData = new StringBuilder(1000);
			BufferedReader reader = new BufferedReader(new FileReader(filePath), 1024);
			char[] buf = new char[1024];
			int numCharRead;
			while ((numCharRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numCharRead);
				fileData.append(readData);
			}
			reader.close();
			// The text is returned unmodified, including any line terminator; only
			// normalizeMacAddress strips whitespace.
			return fileData.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String normalizeMacAddress(String macAddress) {
		if (macAddress == null){
			return null;
		}

		String result = macAddress.replaceAll("\\s", ""); // remove all space
		// characters for some
		// incorrect address. i.e.
		// 02 00 00 00 00 02
		if (TextUtils.isEmpty(result)) {
			// Input made only of whitespace gives null instead of "".
			return null;
		}
		return result;
	}
}
