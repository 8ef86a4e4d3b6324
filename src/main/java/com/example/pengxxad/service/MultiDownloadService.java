package com.example.pengxxad.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.example.pengxxad.global.GlobalContants;

/**
 * <p>Title:MultiDownloadService </p>
 * <p>Description:[多线程下载新版apk，下载完成后打开安装界面，然后停止服务] </p>
 * 服务器支持分段请求（Range）时分多个线程下载，否则单线程下载。
 */
public class MultiDownloadService extends Service {

	/** 下载线程数 */
	private static final int THREAD_COUNT = 3;
	/** 保存到应用files目录下的文件名 */
	private static final String APK_NAME = "pengxx.apk";
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** 主线程的handler，下载结束后回到主线程处理 */
	private Handler handler;
	/** 是否正在下载，防止重复开启下载 */
	private boolean isDownloading;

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
		if (!isDownloading) {
			isDownloading = true;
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
								finishDownload();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MultiDownloadService.this,
										"下载新版本失败，请检查网络！", Toast.LENGTH_SHORT)
										.show();
								finishDownload();
							}
						});
					}
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * 下载结束，停止服务
	 */
	private void finishDownload() {
		isDownloading = false;
		stopSelf();
	}

	/**
	 * 打开系统安装界面
	 * 
	 * @param apk 下载好的apk文件
	 */
	private void install(File apk) {
		// 安装程序在其他进程中读取这个文件
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "没有找到安装程序！", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			// Android 7.0以上（targetSdkVersion>=24）不允许把file://地址交给其他应用（FileUriExposedException），
			// 这时改用浏览器打开下载地址，由浏览器下载并安装
			if (!"android.os.FileUriExposedException".equals(e.getClass().getName()))
				throw e;
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(GlobalContants.DOWLOAD_URL));
			browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(browser);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(this, "无法打开安装程序！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 下载文件到files目录
	 * 
	 * @param path 下载地址
	 * @return 下载好的文件
	 * @throws Exception 网络或读写错误
	 */
	private File download(String path) throws Exception {
		File apk = new File(getFilesDir(), APK_NAME);
		File tmp = new File(getFilesDir(), APK_NAME + ".tmp");
		if (tmp.exists())
			tmp.delete();

		// 先请求整个文件的分段，看服务器是否支持分段下载
		HttpURLConnection conn = openConnection(path);
		conn.setRequestProperty("Range", "bytes=0-");
		try {
			int code = conn.getResponseCode();
			long total = -1;
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				total = parseTotalLength(conn.getHeaderField("Content-Range"));
			}
			if (code == HttpURLConnection.HTTP_PARTIAL && total >= THREAD_COUNT) {
				// 支持分段：关闭这个连接，分多个线程下载
				conn.disconnect();
				multiThreadDownload(path, tmp, total);
			} else if (code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_PARTIAL) {
				// 不支持分段（或文件太小）：用这个连接直接下载
				long length = conn.getContentLength();
				long count = save(conn.getInputStream(), tmp);
				if (length >= 0 && count != length)
					throw new IOException("下载不完整：" + count + "/" + length);
			} else {
				throw new IOException("下载失败，响应码：" + code);
			}
		} finally {
			conn.disconnect();
		}

		if (apk.exists())
			apk.delete();
		if (!tmp.renameTo(apk))
			throw new IOException("保存文件失败：" + apk);
		return apk;
	}

	/**
	 * 多线程分段下载
	 */
	private void multiThreadDownload(String path, File file, long total)
			throws Exception {
		// 先创建与下载文件一样大小的文件
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			raf.setLength(total);
		} finally {
			raf.close();
		}
		long blockSize = total / THREAD_COUNT;
		DownloadThread[] threads = new DownloadThread[THREAD_COUNT];
		for (int i = 0; i < THREAD_COUNT; i++) {
			long start = i * blockSize;
			// 最后一个线程下载到文件末尾
			long end = (i == THREAD_COUNT - 1) ? total - 1 : (i + 1) * blockSize - 1;
			threads[i] = new DownloadThread(path, file, start, end);
			threads[i].start();
		}
		for (DownloadThread thread : threads) {
			thread.join();
		}
		for (DownloadThread thread : threads) {
			if (thread.error != null)
				throw thread.error;
		}
	}

	/**
	 * 下载一个分段的线程
	 */
	private class DownloadThread extends Thread {
		private final String path;
		private final File file;
		private final long start;
		private final long end;
		/** 下载出错时的异常 */
		volatile Exception error;

		DownloadThread(String path, File file, long start, long end) {
			this.path = path;
			this.file = file;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = openConnection(path);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("分段下载失败，响应码：" + code);
				raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				InputStream in = conn.getInputStream();
				try {
					byte[] buffer = new byte[8192];
					long count = 0;
					long need = end - start + 1;
					int len;
					while (count < need && (len = in.read(buffer)) != -1) {
						len = (int) Math.min(len, need - count);
						raf.write(buffer, 0, len);
						count += len;
					}
					if (count != need)
						throw new IOException("分段下载不完整：" + count + "/" + need);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				error = e;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * 从Content-Range（如 bytes 0-1023/4096）中取文件总大小，取不到返回-1
	 */
	private long parseTotalLength(String contentRange) {
		if (contentRange == null)
			return -1;
		int index = contentRange.lastIndexOf('/');
		if (index < 0)
			return -1;
		try {
			return Long.parseLong(contentRange.substring(index + 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 把输入流写到文件，返回写入的字节数
	 */
	private long save(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long count = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
			}
			return count;
		} finally {
			out.close();
			in.close();
		}
	}
}
