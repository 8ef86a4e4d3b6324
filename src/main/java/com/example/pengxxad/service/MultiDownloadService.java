package com.example.pengxxad.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.example.pengxxad.global.GlobalContants;

/**
 * <p>Title:MultiDownloadService </p>
 * <p>Description:[下载新版apk，下载完成后打开安装界面，然后停止服务] </p>
 */
public class MultiDownloadService extends Service {

	/** 保存到应用files目录下的文件名 */
	private static final String APK_NAME = "pengxx.apk";

	/** 主线程的handler，下载结束后回到主线程处理 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, "正在下载新版本…", Toast.LENGTH_SHORT).show();
		// 子线程下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = download(GlobalContants.DOWLOAD_URL);
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
							stopSelf();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MultiDownloadService.this, "下载新版本失败，请检查网络！",
									Toast.LENGTH_SHORT).show();
							stopSelf();
						}
					});
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 打开系统安装界面
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载文件到files目录
	 */
	private File download(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("下载失败，响应码：" + conn.getResponseCode());
			File apk = new File(getFilesDir(), APK_NAME);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} finally {
			conn.disconnect();
		}
	}
}
