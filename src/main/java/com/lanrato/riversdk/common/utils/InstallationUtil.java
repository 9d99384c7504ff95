/*
 * Provides an identifier for each install of the app. It is kept in static fields for the life of
 * the process and persisted in preferences under "RIVERSDK_INSTALLATION". The first
 * getInstallationId call looks in preferences, then in an installation file under the files dir,
 * and only then generates a new id. A value found in the file is moved into preferences and the
 * file is deleted. isNewInstall reports whether that call generated the id, and it stays false
 * until getInstallationId has run.
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.UUID;

public class InstallationUtil {

	private static final String INSTALLATION_FILE_NAME = "RIVERSDK_INSTALLATION";

	private static String installationId = null;
	private static boolean isNewInstall = false;

	/**
	 * Synchronized so that concurrent first calls cannot each generate and save a different id.
	 */
	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			String id = loadInstallationIdFromPrefs(context);
			if (id != null) {
				installationId = id;
				isNewInstall = false;
			} else {
				// check the installation file when nothing is stored yet
				File installation = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
				try {
					if (!installation.exists()) {
						installationId = generateInstallationId(context);
						isNewInstall = true;
					} else {
						// move the id from the file to the preferences
						String id2 = readInstallationFile(installation);
						// The file is deleted after its contents are read, and those contents are
						// then saved to preferences below, so later calls use preferences only.
						installation.delete();
						installationId = id2;
						isNewInstall = false;
					}
					// save to preference
					saveInstallationIdToPrefs(context, installationId);
				} catch (Exception e) {
					// Any failure, including a missing package, is rethrown unchecked, and
					// installationId stays unset so the next call retries.
					throw new RuntimeException(e);
				}
			}
		}
		return installationId;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decoded with the platform default charset, matching how the id is written with getBytes.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, Context context) throws IOException, PackageManager.NameNotFoundException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = generateInstallationId(context);
		out.write(id.getBytes());
		out.close();
	}

	private static String generateInstallationId(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String id;
		if (Build.VERSION.SDK_INT >= 9) {
			// The first install time in milliseconds, a dash and a random non-negative long, for
			// example "1400000000000-8812345".
			id = packageInfo.firstInstallTime + "-" + Math.abs(new Random().nextLong());
		} else {
			id = UUID.randomUUID().toString();
		}
		return id;
	}

	private static String loadInstallationIdFromPrefs(Context context) {
		return PreferenceUtils.getString(context, "RIVERSDK_INSTALLATION", null);
	}

	private static void saveNewInstallationId(Context context) throws PackageManager.NameNotFoundException {
		String id = generateInstallationId(context);
		saveInstallationIdToPrefs(context, id);
	}

	@SuppressLint("CommitPrefEdits")
	private static void saveInstallationIdToPrefs(Context context, String installationId) throws PackageManager.NameNotFoundException {
		PreferenceUtils.putString(context, "RIVERSDK_INSTALLATION", installationId);
	}

	public static boolean isNewInstall(Context context) {
		return isNewInstall;
	}

}
