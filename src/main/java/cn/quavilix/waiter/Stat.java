/*
 * Gathers a snapshot of device statistics and writes the text form of a DeviceInfo object. doPost
 * fills the DeviceInfo from helpers that count contacts, messages, call log entries, non-system
 * apps and media items through content providers and PackageManager. It adds free and total space
 * of external storage and the data partition in MiB, screen resolution, version strings, fixed
 * values and the two settings StatusSave stores. Each counting helper returns 0 when its query
 * throws or yields no cursor. doGet forwards to doPost.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Stat extends BaseServlet {
	private static final long serialVersionUID = 1L;

	static {
		String[] ebookSuffixes = { ".jar", ".umd", ".txt", ".pdg", ".epub",
				".ceb", ".wdl", ".hlp", ".doc", ".pdf", ".ppt", ".chm" };
	}

	@Override
	public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		final PrintWriter writer = response.getWriter();
		
		// The DeviceInfo is constructed with this servlet, and getSpiritName is inherited from
		// BaseServlet.
		DeviceInfo deviceInfo = new DeviceInfo(this);
		deviceInfo.device = getSpiritName();
		deviceInfo.screenSize = getResolution();
		deviceInfo.contactsCount = getContactCount();
		deviceInfo.messagesCount = getSmsCount();
		deviceInfo.callCount = getCallLogCount();

		deviceInfo.bookmarksCount = 0;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The ebook count is not computed here; it is read from the "ebooknumber" preference, 0
		// when absent.
		deviceInfo.ebooksCount =  sp.getInt("ebooknumber",0);
		deviceInfo.appsCount = getInstalledAppCount();
		deviceInfo.imagesCount = getImageCount();
		deviceInfo.audioCount = getAudioCount();
		deviceInfo.videoCount = getVideoCount();

		String sd_status = Environment.getExternalStorageState();
		String sd_info = "";
		String sd_info_total = "" ;
		// Storage figures are filled only when external storage is mounted, otherwise sdcardInfo
		// becomes ","; each figure is blocks times block size divided by 1024 twice, e.g. 262144
		// free blocks of 4096 bytes give "1024", in the form "free,total".
		if (android.os.Environment.MEDIA_MOUNTED.equals(sd_status)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			sd_info =  (availCount * blockSize) / 1024 /1024 + "";
			sd_info_total= (blockSize * blockCount) / 1024 /1024 + "";
			}
		
		
		deviceInfo.sdcardInfo =sd_info +"," + sd_info_total;
		// The data partition is always measured and reported in the same "free,total" MiB form.
		File dataDirectory = Environment.getDataDirectory();
		StatFs statFs = new StatFs(dataDirectory.getPath());
		long romBlockSize = statFs.getBlockSize();
		long romBlockCount = statFs.getBlockCount();
		long romAvailCount = statFs.getAvailableBlocks();
	
		String rom_info = (romAvailCount *romBlockSize)/1024/1024+"";
		String rom_info_total=(romBlockSize*romBlockCount)/1024/1024+"";
		deviceInfo.romInfo = rom_info + "," + rom_info_total;
		deviceInfo.apkVersion = getApkVersion();
		deviceInfo.deviceName = Build.MODEL; 
		deviceInfo.wifiStatus = "1";
		deviceInfo.power = "100";
		// Only the exact SDK levels listed map to a version label; any other level, earlier or
		// later, becomes plain "Android".
		deviceInfo.osVersion = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "Android2.2" : 
			((android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) ? "Android2.3" : 
				((android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) ? "Android3.1" : 
					((android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) ? "Android3.0" : 
						((android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) ? "Android3.2" : 
							((android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? "Android4.0" : "Android")))));
		
		deviceInfo.devicePic = Build.MANUFACTURER+"_"+Build.MODEL+".png";
		deviceInfo.bbsInfo = "示例论坛@http://bbs.forum.example@http://www.forum.example/ad/app_icon.png";
		
		//获取自己标签中的状态
		String recommand_window=PreferenceManager.getDefaultSharedPreferences(context).getString("recommandwindow".toUpperCase(), "1");
		String mobile_info=PreferenceManager.getDefaultSharedPreferences(context).getString("mobileinfo".toUpperCase(), "0");
		
		String market = "" ;
		//获取渠道编号
		try {
			// The channel string comes from the application's manifest meta-data; if the package
			// lookup fails, market stays empty.
			ApplicationInfo appInfo = context.getPackageManager()
		       .getApplicationInfo(context.getPackageName(),
		             PackageManager.GET_META_DATA);
		    market		 = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		deviceInfo.recommendWindow=recommand_window;
		deviceInfo.mobileInfo=mobile_info;
		deviceInfo.market=market;
		writer.print(deviceInfo.toString());
		writer.flush();

	}

	/**
	 * On HONEYCOMB_MR2 or later, getRealMetrics is called by reflection to get the full display
	 * size, and any failure returns "480*800"; earlier levels use getMetrics; the result reads
	 * "width*height", e.g. "720*1280".
	 */
	private String getResolution() {
		String resolution = "480*800";
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		int screenWidth;
		int screenHeight;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// 通过反射获取屏幕的实际尺寸
			try {
				Method method = display.getClass().getMethod(
						"getRealMetrics", DisplayMetrics.class);

				method.invoke(display, dm);
			} catch (Exception e) {
				resolution = "480*800";
				Log.e("getW_H", "e=" + e);
				return resolution;
			}
		} else {
			display.getMetrics(dm);
		}
		
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		resolution = screenWidth + "*" + screenHeight;
		
		return resolution;
	}
	
	/**
	 * Reports the versionName of the package named in the call, or "10" when that package is not
	 * installed; a null versionName becomes the string "null".
	 */
	private String getApkVersion()
	{
		String version = "10" ;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("cn.quavilix.phone",
					0);
			version = String.valueOf(info.versionName);
		} catch (NameNotFoundException e) {
			Log.e("waiter.stat", "getApk_version , e=" + e);
		}
		return version;
	}

	/**
	 * Row count of the external-storage video table, 0 on any failure; the audio and image helpers
	 * below work the same way on their tables.
	 */
	private int getVideoCount() {
		int count = 0;
		
		try{
			final Cursor mCursor = contentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}

	private int getAudioCount() {
		int count = 0;
		try{
			final Cursor mCursor = contentResolver
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
							null, null, null);
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}

	private int getImageCount() {
		int count = 0;
		try{
			final Cursor mCursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts installed packages that do not have FLAG_SYSTEM set; any exception keeps the count
	 * gathered so far.
	 */
	private int getInstalledAppCount() {
		int count = 0;
		try{
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);

			for (PackageInfo pack : packages) {
				if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					count++;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Only the _id column is requested, since just the row count is needed; the SMS and contact
	 * helpers below do the same.
	 */
	private int getCallLogCount() {
		int count = 0;
		try{
			Uri logUri = CallLog.Calls.CONTENT_URI;
			final Cursor mCursor = contentResolver.query(logUri,
					new String[] { "_id" }, null, null, null);
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Counts rows of the SMS content provider across all message folders that this URI returns.
	 */
	private int getSmsCount() {
		Uri msgUri = Uri.parse("content://sms/");
		
		int count = 0;
		try{
			final Cursor mCursor = contentResolver.query(msgUri,
					new String[] { "_id" }, null, null, null);
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Counts raw contacts not marked deleted, so one person synced from two accounts counts twice.
	 */
	private int getContactCount() {
		int count = 0;
		try{
			Uri dataUri = ContactsContract.RawContacts.CONTENT_URI;
			final Cursor mCursor = contentResolver.query(dataUri,
					new String[] { "_id" }, "deleted=0", null, null);
			
			if(mCursor!=null){
				count = mCursor.getCount();
				mCursor.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
}
