/*
 * Answers local HTTP requests. The path becomes key/value pairs, ClientList is made to hold a
 * SiteObject for the launch domain, and one asset page, picked from the url and the latest check
 * results, is streamed back. Work with DroidXWebManager goes through static StatusValues flags:
 * this class raises a flag and starts the job. For updates and rooting checks it then polls every
 * 50 ms until other code lowers the flag.
 */
package net.melvivio.droidx3.proxy;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.manager.DroidXWebManager;
import net.melvivio.droidx3.web.ObjectName;

/**
 * Handles incoming launch requests and serves an asset page chosen by the
 * rooting and malware check results.
 */
public class LaunchHandler extends LocalHttpServer {

	private static final String EMPTY_STRING = "";
	/**
	 * Each asset path is an ObjectName constant's name followed by the same decoded suffix.
	 * Inserting EMPTY_STRING at position 0 leaves the builder unchanged.
	 */
	private static final String rootingAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.ROOTING.name()).append(Result.decodeText("")).toString();
	private static final String malwareAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.MALWARE.name()).append(Result.decodeText("")).toString();
	private static final String rootedAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.ROOTED.name()).append(Result.decodeText("")).toString();
	private static final String cleanAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.CLEAN.name()).append(Result.decodeText("")).toString();
	private static final String defaultAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.DEFAULT.name()).append(Result.decodeText("")).toString();
	private static final String scanAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.SCAN.name()).append(Result.decodeText("")).toString();
	private static final String errorAssetPath = new StringBuilder().insert(0, EMPTY_STRING).append(ObjectName.ERROR.name()).append(Result.decodeText("")).toString();

	private Context context = null;
	public int port;

	public Handler mainHandler = new MessageHandler(this, Looper.getMainLooper());

	public static void checkNotifications(LaunchHandler handler) {
		handler.stopIfNotificationsOff();
	}

	public static void triggerIntro(LaunchHandler handler) {
		handler.showIntroIfEnabled();
	}

	@Override
	public HttpResponse handle(WebRequest request) {
		String params = request.getPath();
		String tag = "";

		DXLog.LOGT(tag, new StringBuilder().insert(0, Result.decodeText("")).append(params).toString());
		DXLog.LOGT(tag, new StringBuilder().insert(0, Result.decodeText("")).append(request.getUrl()).toString());
		DXLog.LOGT(tag, new StringBuilder().insert(0, Result.decodeText("")).append(request.getStream()).toString());
		DXLog.LOGT(tag, new StringBuilder().insert(0, Result.decodeText("")).append(request.getParams()).toString());
		DXLog.LOGT(tag, new StringBuilder().insert(0, Result.decodeText("")).append(request.getMethod()).toString());

		HttpResponse response = null;

		// When the method name equals this decoded constant the request is only logged, so
		// response stays null and the final fallback builds the reply.
		boolean tryto = Result.decodeText("").equals(request.getMethod().name());

		if (tryto) {
			DXLog.LOGT(tag, Result.decodeText(""));
		} else {
			String url = request.getUrl();
			// Only pieces that split into exactly two parts are kept, and other pieces are
			// dropped. A repeated key keeps its last value because HashMap.put overwrites.
			String[] query = params.split(Result.decodeText(""));
			Map<String, String> pairs = new HashMap<String, String>();
			for (String param : query) {
				String pair[] = param.split(Result.decodeText(""));
				if (pair.length == 2) {
					pairs.put(pair[0], pair[1]);
				}
			}

			final String mode = pairs.get(Result.decodeText(""));
			// ModeIntro becomes false only on an exact match; a missing mode or any other value
			// turns intro mode on.
			if (mode != null && mode.equals(Result.decodeText(""))) {
				StatusValues.ModeIntro = false;
			} else {
				StatusValues.ModeIntro = true;
			}

			final String launch_domain = pairs.get(Result.decodeText(""));
			if (launch_domain == null || launch_domain.isEmpty()) {
				return newResponse(Result.decodeText(""));
			}
			SiteObject siteinfo = ClientList.getSiteInfoFor(launch_domain);

			if (siteinfo == null) {
				// An update starts only if none is running. A domain with the decoded prefix is
				// updated under the app's own package name instead.
				if(!StatusValues.NowInitialize) {
					if (!launch_domain.startsWith(Result.decodeText(""))) {
						DXLog.LOGT(Result.decodeText("") , launch_domain);
						StatusValues.NowInitialize = true;
						DroidXWebManager.getInstance().runUpdate(launch_domain);
					} else {
						StatusValues.NowInitialize = true;
						DroidXWebManager.getInstance().runUpdate(context.getPackageName());
					}
				}

				// Unknown domains are registered with fresh defaults, so the next request for the
				// same domain finds this entry instead of creating another.
				siteinfo = new SiteObject();
				siteinfo.setDomain(launch_domain);
				siteinfo.setLatestCheckTimeout(0);
				siteinfo.setExpired(false);
				siteinfo.setUseDefaultDlg(true);
				siteinfo.setManagerVersion(1371);

				ClientList.addSite(launch_domain, siteinfo);
				DXLog.LOGD(Result.decodeText("") , new StringBuilder().insert(0, Result.decodeText("")).append(siteinfo.getDomain()).toString());
			} else {
				DXLog.LOGT(Result.decodeText(""), new StringBuilder().insert(0, Result.decodeText("")).append(StatusValues.LaunchSiteExpired).toString());
				// A known site is updated again only when the shared expiry flag is set. Its check
				// timeout is reset either way and stored back.
				if (StatusValues.LaunchSiteExpired) {
					DXLog.LOGT(Result.decodeText(""), new StringBuilder().insert(0, Result.decodeText("")).append(launch_domain).toString());
					StatusValues.NowInitialize = true;
					DroidXWebManager.getInstance().runUpdate(launch_domain);
				}

				siteinfo.setLatestCheckTimeout(0);
				ClientList.replace(launch_domain, siteinfo);
			}

			// Wait until the site update has finished
			while (StatusValues.NowInitialize) {
				// The request thread blocks here, 50 ms per round. This class never clears
				// NowInitialize, so the loop ends only when other code does. Interruptions are
				// ignored.
				try {
					Thread.sleep(50);
				} catch (Exception e) {

				}
			}

			if (StatusValues.LaunchSiteExpired) {
				siteinfo.setExpired(true);
			}

			if (request.getUrl() != null) {
				DXLog.LOGT(Result.decodeText(""), new StringBuilder().insert(0, Result.decodeText("")).append(url).append(Result.decodeText("")).append(StatusValues.NowInitialize).toString());

				mainHandler.sendEmptyMessageDelayed(0, 100);

				StatusValues.LatestCheckMills = 0;
				String path;
				InputStream is = null;

				try {
					// An expired site is forced onto one fixed decoded url, whatever the request
					// asked for.
					if (siteinfo.isExpired()) {
						url = Result.decodeText("");
					}

					DXLog.LOGD(EMPTY_STRING, new StringBuilder().insert(0, Result.decodeText("")).append(url).toString());

					if (Result.decodeText("").equals(url))
					{
						// The rooting check runs synchronously, then the malware scan starts
						// without waiting. Both are skipped while a scan is already running, and
						// then the page uses the previous rooting result, where 0 selects the
						// rooted page.
						if (!StatusValues.NowMalwareCheck) {
							StatusValues.NowRootingCheck = true;
							DroidXWebManager.getInstance().runRootingCheck();

							while (StatusValues.NowRootingCheck) {
								try {
									Thread.sleep(50);
								} catch (Exception e) {

								}
							}

							StatusValues.NowMalwareCheck = true;
							DroidXWebManager.getInstance().runMalwareScan();
						}

						if (StatusValues.PreviousRootingCheckResult == 0) {
							path = rootedAssetPath;
						} else {
							path = cleanAssetPath;
						}
					} else if (Result.decodeText("").equals(url))
					{
						// Starts a scan unless one is running and serves the scan page at once,
						// without waiting for its result.
						if (!StatusValues.NowMalwareCheck) {
							StatusValues.NowMalwareCheck = true;
							DroidXWebManager.getInstance().runMalwareScan();
						}

						path = scanAssetPath;
					} else if (Result.decodeText("").equals(url))
					{
						// A previous malware result of 0 serves the rooting page. Any other value
						// serves the malware page and, on API level 33 or higher, also queues
						// message 100 to mainHandler.
						if (StatusValues.PreviousMalwareResult == 0) {
							path = rootingAssetPath;
						} else {

							if (Build.VERSION.SDK_INT >= 33) {
								mainHandler.sendEmptyMessageDelayed(100, 100);
							}

							path = malwareAssetPath;
						}
					} else if (Result.decodeText("").equals(url)) {
						path = errorAssetPath;
					} else {
						path = defaultAssetPath;
					}

					DXLog.LOGT(EMPTY_STRING, new StringBuilder().insert(0, Result.decodeText("")).append(path).toString());

					is = context.getAssets().open(path);
				} catch (Exception e) {
					// Any failure, including a missing asset, falls back to the default page. If
					// that also fails, the stream stays null and is still passed to newResponse.
					e.printStackTrace();

					try {
						is = context.getAssets().open(defaultAssetPath);
					} catch (IOException io) {

					}
				}

				// The status is Status.DEFAULT whichever page was chosen.
				response = newResponse(HttpResponse.Status.DEFAULT, Result.decodeText(""), is);
			}
		}

		if (response == null) {
			response = newResponse(Result.decodeText(""));
		}

		return response;
	}

	public LaunchHandler(Context context, int port) {
		super(port);

		this.port = port;
		this.context = context;
	}

	public void halt() {
		stopServer();
	}

	/**
	 * An IOException from listen is printed and swallowed, so the caller gets no sign that the
	 * server failed to start.
	 */
	public void startServer() {
		try {
			listen();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showIntroIfEnabled() {
		if (StatusValues.ModeIntro) {
			showIntroToast();
		}
	}

	private void stopIfNotificationsOff() {
		NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
		if (!managerCompat.areNotificationsEnabled()) {
			stopServer();
			if (DroidXWebManager.getInstance() != null) {
				DroidXWebManager.getInstance().stopService();
			}
		}
	}

	private void showIntroToast() {
		Resources rsc = context.getApplicationContext().getResources();
		int id = rsc.getIdentifier(Result.decodeText(""),
				Result.decodeText(""),
				context.getPackageName());

		String text = context.getApplicationContext().getString(id);
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
