/*
 * Runs process-wide startup for the app's main process. After the base class runs, it installs a
 * crash handler, sets up SDK singletons and new AccountStore maps, and restores saved orders and
 * account configuration from stored strings. The process name is looked up only when AppHost
 * reports a debuggable build, and any process whose name differs from the package name stops
 * early. AccountStore.preferences is assigned before any stored string is read. The remaining
 * steps only log diagnostics: app label, metadata, certificate fingerprints, network type and,
 * when DebugConfig.debug is set, provider authorities.
 */
package rentebex.activitys;

import vendor.common.init.SdkInitializer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.debug.AppApplication;
import app.host.AppHost;
import sdk.core.SdkCore;
import app.core.AdManager;
import app.account.ui.DialogHelper;
import sdk.manager.ListenerRegistry;
import sdk.manager.LoginManager;
import app.plugin.PluginConfig;
import app.pay.loader.AccountStore;
import app.pay.loader.PaymentManager;
import app.util.AppUtil;
import sdk.util.CrashHandler;
import sdk.util.DebugConfig;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZAppliction extends AppApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// AppUtil.context is used throughout the rest of this method, so AppUtil is initialized
		// first unless AppUtil.application is already set.
		if(AppUtil.application==null){
			AppUtil.init(this);
		}
		String proc = null;
		int pid = android.os.Process.myPid();
		// In a build that is not debuggable, proc stays null, and null passes the main-process
		// check below, so every process of such a build runs the full setup.
		if (AppHost.isDebuggable()) {
			ActivityManager mActivityManager =
					(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procs =
					mActivityManager.getRunningAppProcesses();
			if(procs!=null){
				for(ActivityManager.RunningAppProcessInfo process : procs){
					if(process.pid==pid) {
						proc = process.processName;
						break;
					}
				}
			}
		}
		Logger.info("ZAppliction onCreate from "+proc);
		// A secondary process named, for example, "pkg:remote" does not equal the package name and
		// returns here with nothing set up. Only a process whose name equals the package name, or
		// whose name was not resolved, continues.
		if (proc ==null || proc.equals(getPackageName())) {

		} else {
			return;
		}
		MultiDex.install(AppUtil.context);
		AppHost.extras = new HashMap<>();
		CrashHandler crash = CrashHandler.instance;
		crash.context = this;
		// The previous default handler is saved before CrashHandler replaces it. Swapping these
		// two lines would store CrashHandler as its own default handler.
		crash.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crash);
		SdkCore.init();
		// The preferences file is named after the package and opened with mode 0, which is private
		// mode. Every AccountStore.getString call below comes after this assignment.
		AccountStore.preferences = this.getSharedPreferences(getPackageName(), 0);
		SdkInitializer.instance.init(this);
		PaymentManager.resetRegistry();
		// Singletons are created only when absent, so an existing instance is kept. The
		// AccountStore maps around them are always replaced with empty ones.
		if(PluginConfig.instance==null){
			PluginConfig.instance = new PluginConfig();
		}
		AccountStore.sessionMap = new HashMap<>();
		if(LoginManager.instance==null){
			LoginManager.instance = new LoginManager();
		}
		AccountStore.nameMap = new HashMap<>();
		AccountStore.idMap = new HashMap<>();
		AccountStore.timeMap = new HashMap<>();
		AccountStore.payMap = new HashMap<>();
		if(AdManager.instance==null){
			AdManager.instance = new AdManager();
		}
		if(DialogHelper.instance==null){
			DialogHelper.instance = new DialogHelper();
		}
		if(ListenerRegistry.instance==null){
			ListenerRegistry.instance = new ListenerRegistry();
		}

		/**
		 * 渠道订单初始化
		 */
		AccountStore.orders = new ArrayList<>();
		// A null value means nothing is stored, and the order list stays empty. A stored value is
		// a JSON array of objects with orderId, payid, state and time fields.
		final String ArrData=AccountStore.getString("pay_order_id_manager");
		Logger.info("初始化时，请求订单数据，输出订单数据："+ArrData);
		try{
			if(ArrData!=null){
				JSONArray orders=new JSONArray(ArrData);
				for (int i = 0; i < orders.length(); i++) {
					// If one element is malformed, the inner catch skips it and the other elements
					// still load. If the whole string is not an array, for example "abc", the
					// outer catch logs it and no orders are loaded.
					try {
						JSONObject order = orders.getJSONObject(i);
						AccountStore.addOrder(order.getString("orderId"),order.getInt("payid"),order.getInt("state"),order.getString("time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(JSONException e){
			Log.e("CymeZo", "Error:Pay order ArrData data is error, ArrData value is '" + ArrData + "'");
			e.printStackTrace();
		}

		/**
		 * 账户数据初始化
		 */
		String accountJsonData=AccountStore.getString("keng_account");
		// With nothing stored, the account config is read from the asset once and persisted, so
		// later launches take the else branch. Without the asset, or on a parse error, accountData
		// is not assigned here.
		if(accountJsonData == null){
			AssetManager assetManager = AppUtil.context.getAssets();
			boolean hasAccountAsset = false;
			try {
				// Lists the asset root. If listing throws, hasAccountAsset stays false and the
				// asset is not opened.
				String[] files = assetManager.list("");
				for(int i=0;i<files.length;i++){
					if(files[i].equals("kengaccount.config".trim())){
						hasAccountAsset = true;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(hasAccountAsset) {
				try (InputStream is = AppUtil.context.getResources().getAssets().open("kengaccount.config")) {
					// The buffer is sized from available() and filled by a single read, then
					// decoded as UTF-8.
					int length = is.available();
					byte[] buffer = new byte[length];
					is.read(buffer);
					String res = new String(buffer, "utf-8");
					// Parsing happens before the string is persisted. If the file is not valid
					// JSON, putString is never reached, so the asset is read again on the next
					// launch.
					AccountStore.accountData = new JSONObject(res);
					AccountStore.putString("keng_account", res);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				AccountStore.accountData = new JSONObject(AccountStore.getString("keng_account"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DebugConfig.init();
		Logger.info("应用启动["+android.os.Process.myPid()+"]");
		PackageInfo pi = null;
		try {
			// If the lookup fails, pi stays null and the label below falls back to a fixed
			// placeholder.
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Logger.info("应用名称["+(pi==null?"未知应用":pi.applicationInfo.loadLabel(getPackageManager()).toString())+"]");
		Logger.info("APPID["+AppUtil.getMetaString("KENG_APPID")+"]");
		Logger.info("渠道["+AppUtil.getMetaString("KENG_CHANNEL")+"]");
		Logger.info("TARGETSDK["+getApplicationInfo().targetSdkVersion+"]");
		Logger.info("VERSIONCODE["+AppUtil.getVersionCode()+"]");
		Logger.info("PKG["+getPackageName()+"]");
		String sha1 = null;
		try {
			PackageInfo info = AppUtil.context.getPackageManager().getPackageInfo(AppUtil.context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed.
			byte[] cert = info.signatures[0].toByteArray();
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] fingerprint = digest.digest(cert);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < fingerprint.length; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes "FF" instead of
				// "FFFFFFFF". A single digit such as "A" is padded to "0A". The colons added after
				// each byte are stripped afterwards, leaving 40 hex characters for SHA-1.
				String appendString = Integer.toHexString(0xFF & fingerprint[i])
						.toUpperCase(Locale.US);
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				hexString.append(":");
			}
			// If the lookup or the algorithm is unavailable, the exception is caught and sha1 is
			// logged as null.
			sha1 = hexString.toString().replaceAll(":","");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Logger.info("APPSHA1["+sha1+"]");
		String sha256 = null;
		try {
			PackageInfo info = AppUtil.context.getPackageManager().getPackageInfo(AppUtil.context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures[0].toByteArray();
			// Same conversion as above, giving 64 hex characters. If the provider rejects the name
			// "SHA256", the exception is caught and sha256 is logged as null.
			MessageDigest digest = MessageDigest.getInstance("SHA256");
			byte[] fingerprint = digest.digest(cert);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < fingerprint.length; i++) {
				String appendString = Integer.toHexString(0xFF & fingerprint[i])
						.toUpperCase(Locale.US);
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				hexString.append(":");
			}
			sha256 = hexString.toString().replaceAll(":","");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Logger.info("APPSHA256["+sha256+"]");
		SdkCore.getSdkVersion();
		Logger.info("KengSDK版本[2.0.3(v2)]");
		// Stays empty when there is no active connected network, or when the connection is neither
		// Wi-Fi nor mobile.
		String networkType = "";
		Context context = AppUtil.context;
		if (context == null) {
			networkType = "none";
		} else {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "WIFI";
				} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// The subtype name is set first, so the default case below can test it and any
					// unlisted subtype keeps this name.
					networkType = activeNetworkInfo.getSubtypeName();
					Log.e("cocos2d-x", "Network getSubtypeName : " + networkType);
					int subtype = activeNetworkInfo.getSubtype();
					// For example, NETWORK_TYPE_LTE gives "4G" and HSPA gives "3G". An unlisted
					// subtype named "WCDMA" is also mapped to "3G" by the default branch.
					switch (subtype) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							networkType = "2G";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							networkType = "3G";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							networkType = "4G";
							break;
						default:
							if (networkType.equalsIgnoreCase("TD-SCDMA") || networkType.equalsIgnoreCase("WCDMA")
									|| networkType.equalsIgnoreCase("CDMA2000")) {
								networkType = "3G";
							}
							break;
					}
					Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(subtype).toString());
				}
			}
			Log.e("cocos2d-x", "Network Type : " + networkType);
		}
		Logger.info("网络状态["+networkType+"]");
		Logger.info("KengSDKV3支持["+SdkCore.instance.isV3Enabled()+"]");
		// Runs only when DebugConfig.debug is set, and DebugConfig.init has been called above.
		if(DebugConfig.debug){
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = packageInfo.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						String authority = provider.authority;
						Logger.info("PROVIDERS["+authority+"|"+provider.name+"]");
						// This check runs only when DebugConfig.debug is set. An authority that
						// lacks the package name only logs a warning, and startup continues.
						if(authority.indexOf(getPackageName())==-1){
							Logger.warn("发现providers的规则没有包含你的包名，请定位："+authority,"每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
