/*
 * An IntentService, so intents are handled one at a time on a worker thread. Each one streams the
 * "url" extra to an .apk file in the app's external downloads folder. After a complete write it
 * reports event 5 for the ad and opens the package installer through a FileProvider URI. A failed
 * download only logs.
 */
package com.server.download;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.content.FileProvider;

import com.server.ad.AdActionDispatcher;
import com.server.pojo.AdInfoPoJo;
import com.yd.config.utils.LogcatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an ad's app (extras "url" and "pojo"), reports the finished download, and hands the
 * file to the phone's installer.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The "pojo" extra must be an AdInfoPoJo; it names the file and goes into the report.
		AdInfoPoJo ad = (AdInfoPoJo) intent.getSerializableExtra("pojo");
		// app_package "com.x.y" gives "com.x.y.apk"; an empty package gives "ad.apk". Repeated
		// downloads of one app overwrite the same file.
		File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), (TextUtils.isEmpty(ad.app_package) ? "ad" : ad.app_package) + ".apk");
		try {
			InputStream in = new URL(intent.getStringExtra("url")).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			LogcatUtil.getInstance().error("download failed: " + e);
			// Returning here means a failed download is neither reported nor offered for install.
			return;
		}
		AdActionDispatcher.getInstance().reportAdEvent(this, ad, 5);
		// The authority must match a provider declared as the package name plus ".fileprovider",
		// or this call throws.
		Uri file = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		// The read grant lets the installer open the file through the content URI.
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}
}
