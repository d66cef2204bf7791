/*
 * Tracks one current download task and its URL behind a lazily created singleton. Download,
 * install and open requests first report themselves through the broadcast returned by f.a() when
 * it is non-null. preCheckTask then reuses the current task when the URL matches, and otherwise
 * createDownloadMethods replaces the task and clears any stored record of the old one. A task's
 * a(String) callback moves it to completedDownloadTask and clears url and icon; webviewDestroy
 * later reads these fields to decide what to report or resume.
 */
package com.bravavik.android.base.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.base.download.broadcast.DownloadBroadCast;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.f;
import com.bravavik.android.base.util.m;

import java.io.File;

public class IntegrateH5DownloadManager {
	private volatile static IntegrateH5DownloadManager INSTANCE;

	private IntegrateH5DownloadManager() {
	}

	private String url, icon, completeUrl; //保存当前apk下载资源地址
	private c downloadTask;
	private c completedDownloadTask;
	/**
	 * Bound to the main looper, so each postDelayed runnable here runs on the main thread one
	 * second later.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());


	public static IntegrateH5DownloadManager getInstance() {
		if (INSTANCE == null) {
			synchronized (IntegrateH5DownloadManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new IntegrateH5DownloadManager();
				}
			}
		}
		return INSTANCE;
	}


	/**
	 * Returns the current task only when both arguments are non-empty and url equals the stored
	 * url. pkg is tested for emptiness but never compared, so ("u1", "p2") still matches a task
	 * started with ("u1", "p1").
	 */
	private c preCheckTask(String url, String pkg) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkg)) {
			return null;
		}
		if (TextUtils.isEmpty(this.url)) {
			return null;
		} else {
			//下载地址是否相同，相同返回该任务继续下载
			if (this.url.equals(url)) {
				return downloadTask;
			}
		}
		return null;
	}


	/**
	 * 依赖广播统计下载
	 */
	private void dependencyDownloadBroadcast(final String url, final String pkg, final String name, final String icon) {
		DownloadBroadCast localBroadCast = f.a();
		if (null != localBroadCast) {
			localBroadCast.a(url, pkg, name, icon);
		}
	}


	/**
	 * 下载
	 *
	 * @param url       apk下载地址
	 * @param pkg       包名
	 */
	private c createDownloadMethods(final String url, final String pkg,
									final String iconUrl, final String splashUrl) {
		c downloadLoadMethods = new d(url, pkg, iconUrl, splashUrl) {
			@Override
			public void a(String downloadStatus) {
				// Invoked by the task itself. Moving it to completedDownloadTask and emptying url
				// stops preCheckTask from matching it and lets webviewDestroy's second runnable
				// report it.
				completedDownloadTask = downloadTask;
				completeUrl = IntegrateH5DownloadManager.this.url;
				downloadTask = null;
				icon = "";
				IntegrateH5DownloadManager.this.url = "";
				b.a().a(iconUrl);
			}
		};
		// This cleanup must run before this.url is overwritten below, because the stored record,
		// the breakpoint and the temp file are all keyed on the old url.
		if (downloadTask != null) {
			downloadTask.c();

			String spValue = FoxBaseSPUtils.getInstance().getString(IntegrateH5DownloadManager.this.url, "");
			if (!TextUtils.isEmpty(spValue)) {
				// When the stored value has at least two comma-separated parts, its second part is
				// parsed as an int id; for example, "x,42" removes breakpoint 42. A non-numeric
				// part throws NumberFormatException, which the catch in the calling download
				// method swallows.
				String[] spHis = spValue.split(",");
				if (spHis != null && spHis.length > 1) {
					OkDownload.with().breakpointStore().remove(Integer.parseInt(spHis[1]));
					File deleteTemp = f.c("tm", m.a(IntegrateH5DownloadManager.this.url) + "tm.apk");
					if (deleteTemp != null)
						deleteTemp.delete();
					FoxBaseSPUtils.getInstance().remove(IntegrateH5DownloadManager.this.url);
				}
			}
		}
		this.url = url;
		this.icon = iconUrl;
		downloadTask = downloadLoadMethods;
		return downloadLoadMethods;
	}

	/**
	 * 默认下载方法
	 */
	public void defaultDownload(final String url, final String pkg, final String name,
								final String icon) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		dependencyDownloadBroadcast(url, pkg, name, icon);


		try {
			c downloadTask = preCheckTask(url, pkg);
			if (downloadTask == null) {
				downloadTask = createDownloadMethods(url, pkg, name, icon);
			}
			final c downloadTask1 = downloadTask;
			downloadTask.a(true, name);
			b.a a = b.a().a(url, pkg, downloadTask.f());
			// Only UN_DOWNLOAD and STOP_DOWNLOAD schedule a() one second later; the other states
			// leave the task alone. The runnable uses the task held in the final local, even if
			// downloadTask changes meanwhile.
			if (a == b.a.UN_DOWNLOAD || a == b.a.STOP_DOWNLOAD) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadTask1.a();
					}
				}, 1000);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 后台下载方法
	 */
	public void backgroundDownload(final String url, final String pkg, final String name) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		dependencyDownloadBroadcast(url, pkg, "", name);


		try {
			c downloadTask = preCheckTask(url, pkg);
			if (downloadTask == null) {
				downloadTask = createDownloadMethods(url, pkg, "", name);
			}
			final c downloadTask1 = downloadTask;
			b.a a = b.a().a(url, pkg, downloadTask.f());
			// Same flow as defaultDownload, but it calls b() instead of a(), stores an empty icon,
			// and skips the a(boolean, String) call.
			if (a == b.a.UN_DOWNLOAD || a == b.a.STOP_DOWNLOAD) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadTask1.b();
					}
				}, 1000);
			}
		} catch (Exception e) {

		}
	}


	/**
	 * 取消
	 *
	 * @param url  悬浮Url
	 * @param pkg  包名
	 * @param name 名称
	 */
	public void cancel(final String url, final String pkg, final String name) {
		//任务检查
		c downloadTask = preCheckTask(url, pkg);
		// Calling c() leaves url and downloadTask set, so preCheckTask keeps matching the same
		// task afterward.
		if (downloadTask == null) {
			return;
		}
		downloadTask.c();
	}


	/**
	 * 进度回调
	 */
	public float getProgress(final String url, final String pkg, final String name) {
		//任务检查
		c downloadTask = preCheckTask(url, pkg);
		// 0 is also returned when no task matches, so callers cannot tell a missing task from one
		// at zero progress.
		if (downloadTask == null) {
			return 0;
		}
		return downloadTask.d();
	}


	/**
	 * 通知栏进度更新
	 *
	 * @param url          悬浮地址
	 * @param pkg          包名
	 * @param icon         图标
	 * @param isShowNotice 是否显示
	 */
	public void setShowNotification(final String url, final String pkg, final String icon, boolean isShowNotice, final String appKey) {
		//任务检查
		c downloadTask = preCheckTask(url, pkg);
		if (downloadTask == null) {
			return;
		}
		this.icon = icon;
		downloadTask.a(isShowNotice, icon);
	}


	/**
	 * 安装App
	 */
	public void installApp(final String url, final String pkg, final String name, final int kFrequency, String appKey) {
		dependencyDownloadBroadcast(url, pkg, name, appKey);
		try {
			int downloadStatus = getDownloadStatus(url, pkg, appKey);
			//仅在已下载未安装时执行安装
			if (downloadStatus != 3) {
				return;
			}
			c downloadTask = preCheckTask(url, pkg);
			// With no matching current task, a throwaway d with a no-op completion callback is
			// built only to call a(kFrequency).
			if (downloadTask == null) {
				downloadTask = new d(url, pkg, name, appKey) {
					@Override
					public void a(String downloadStatus) {
					}
				};
			}
			downloadTask.a(kFrequency);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取下载状态
	 *
	 * @param url 悬浮Url
	 * @param pkg 包名
	 */
	public int getDownloadStatus(String url, String pkg, String appKey) {

		//任务检查
		c downloadTask = preCheckTask(url, pkg);
		b.a a;
		// Passes false when the current task exists with f() false or the FoxBaseSPUtils store has
		// no entry for url, and true otherwise; for example, no current task plus a stored entry
		// gives true.
		if ((downloadTask != null && !downloadTask.f()) || !FoxBaseSPUtils.getInstance().containsKey(url)) {
			a = b.a().a(url, pkg, false);
		} else {
			a = b.a().a(url, pkg, true);
		}
		switch (a) {
			case UN_DOWNLOAD:
				return 1;
			case DOWNLOADING:
				return 2;
			case UN_INSTALL:
				return 3;
			case INSTALLED:
				return 4;
			case STOP_DOWNLOAD:
				return 5;
		}
		return -1;

	}

	/**
	 * 打开App
	 */
	public void openApp(final String url, final String pkg, final String name, final int kFrequency, String appKey) {
		dependencyDownloadBroadcast(url, pkg, name, appKey);
		new d(url, pkg, name, appKey) {
			@Override
			public void a(String downloadStatus) {

			}
		}.b(kFrequency);
	}


	/**
	 * Webview销毁
	 */
	public void webviewDestroy() {
		try {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (downloadTask == null) {
						return;
					}
					if (downloadTask.f()) {
						b.a().a(url, downloadTask.g(), downloadTask.h(),
								(int) downloadTask.d(), downloadTask.f(), downloadTask.i(), true);
					} else {
						// The fields are read when the runnable runs, not when it was posted; an
						// empty icon, as stored by backgroundDownload, leads to b(), and a
						// non-empty one leads to a().
						if (TextUtils.isEmpty(icon)) {
							downloadTask.b();
						} else {
							if (!TextUtils.isEmpty(url)) {
								downloadTask.a();
							}
						}
					}
				}
			}, 1000);


			// This check runs now, not after the delay, so the completed-task report is skipped
			// while a download is current; completion clears url to an empty string.
			if (!TextUtils.isEmpty(url)) {
				return;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (completedDownloadTask == null) {
						return;
					}
					b.a a = b.a().a(completeUrl, completedDownloadTask.g(), false);
					// An installed app is reported with the literal 200 in the slot where the
					// other branch passes (int) d(); otherwise a report is made only when d()
					// equals 100 and e() is true.
					if (a == b.a.INSTALLED) {
						b.a().a(completeUrl, completedDownloadTask.g(), completedDownloadTask.h(),
								200, completedDownloadTask.f(), completedDownloadTask.i(), true);
					} else if (completedDownloadTask != null && completedDownloadTask.d() == 100 && completedDownloadTask.e()) {
						b.a().a(completeUrl, completedDownloadTask.g(), completedDownloadTask.h(),
								(int) completedDownloadTask.d(), completedDownloadTask.f(), completedDownloadTask.i(), true);
					}
				}
			}, 1000);
		} catch (Exception e) {

		}

	}
}
