/*
 * Holds a device's descriptive fields with preset defaults and writes them by hand as a flat JSON
 * object. Every value is written as a quoted string, numeric counts included, and several JSON
 * keys differ from the field names, so readers of the output must use the keys in toJSONString.
 */
package cn.quavilix.waiter;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

final class DeviceInfo implements JSONAware {

	/** 设备标识 */
	public String device = "";
	/** 屏幕宽*高 */
	public String screenSize = "480*800";
	/**
	 * Serialized under the key who_market.
	 */
	public String market = "";
	/** 联系人 */
	public int contactsCount = 0;
	/** 短信息 */
	public int messagesCount = 0;
	/** 通话记录 */
	public int callCount = 0;
	/** 书签 */
	public int bookmarksCount = 0;
	/** 电子书 */
	public int ebooksCount = 0;
	/** 应用 */
	public int appsCount = 0;
	/** 图片 */
	public int imagesCount = 0;
	/** 声音 */
	public int audioCount = 0;
	/** 视频 */
	public int videoCount = 0;
	/** 扩展存储 sd card */
	public String sdcardInfo = "0,0";
	/** 内置存储 */
	public String romInfo = "0,0";
	/** 当前安装的client版本信息 */
	public String apkVersion = "10";
	/** android device name */
	public String deviceName = "";
	/** wifi status */
	public String wifiStatus = "0";
	/** 电源状态 */
	public String power = "1";
	/** the version of the os */
	public String osVersion = "0";
	/** device picture */
	public String devicePic = "x.png";
	/**
	 * the bbs information
	 */
	public String bbsInfo = "示例论坛@http://www.vendor.example/push/logo_72x72.png@http://bbs.vendor.example";

	/**
	 * Serialized under the key recommandwindow, spelled as in the output.
	 */
	public String recommendWindow = "1";

	/**
	 * Serialized under the key mobileinfo and written last, with no trailing comma.
	 */
	public String mobileInfo = "1";

	DeviceInfo(Stat stat) {
	}

	/**
	 * Builds the object key by key in a fixed order. Each string field passes through
	 * JSONObject.escape, so quotes, backslashes and control characters in it cannot break the
	 * object; ints are appended directly but still wrapped in quotes.
	 */
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append("{");

		sb.append("\"device\"").append(":");
		sb.append("\"").append(JSONObject.escape(device)).append("\"").append(",");

		sb.append("\"w_h\"").append(":");
		sb.append("\"").append(JSONObject.escape(screenSize)).append("\"").append(",");

		sb.append("\"who_market\"").append(":");
		sb.append("\"").append(JSONObject.escape(market)).append("\"").append(",");

		// Counts become strings: a contactsCount of 12 is written as "contacts":"12", not as a
		// JSON number.
		sb.append("\"contacts\"").append(":");
		sb.append("\"").append(contactsCount).append("\"").append(",");

		sb.append("\"messages\"").append(":");
		sb.append("\"").append(messagesCount).append("\"").append(",");

		sb.append("\"call\"").append(":");
		sb.append("\"").append(callCount).append("\"").append(",");

		sb.append("\"bookmarks\"").append(":");
		sb.append("\"0\"").append(",");

		sb.append("\"ebooks\"").append(":");
		sb.append("\"").append(ebooksCount).append("\"").append(",");

		sb.append("\"apps\"").append(":");
		sb.append("\"").append(appsCount).append("\"").append(",");

		sb.append("\"images\"").append(":");
		sb.append("\"").append(imagesCount).append("\"").append(",");

		sb.append("\"audio\"").append(":");
		sb.append("\"").append(audioCount).append("\"").append(",");

		sb.append("\"video\"").append(":");
		sb.append("\"").append(videoCount).append("\"").append(",");

		// sdcardInfo and romInfo each go out as one string, so the default "0,0" stays a single
		// value with an embedded comma rather than being split.
		sb.append("\"SDCARD\"").append(":");
		sb.append("\"").append(JSONObject.escape(sdcardInfo)).append("\"").append(",");

		sb.append("\"ROM\"").append(":");
		sb.append("\"").append(JSONObject.escape(romInfo)).append("\"").append(",");

		sb.append("\"apk_version\"").append(":");
		sb.append("\"").append(JSONObject.escape(apkVersion)).append("\"").append(",");

		sb.append("\"device_name\"").append(":");
		sb.append("\"").append(JSONObject.escape(deviceName)).append("\"").append(",");

		sb.append("\"wifi\"").append(":");
		sb.append("\"").append(JSONObject.escape(wifiStatus)).append("\"").append(",");

		sb.append("\"power\"").append(":");
		sb.append("\"").append(JSONObject.escape(power)).append("\"").append(",");

		sb.append("\"os_version\"").append(":");
		sb.append("\"").append(JSONObject.escape(osVersion)).append("\"").append(",");

		sb.append("\"device_pic\"").append(":");
		sb.append("\"").append(JSONObject.escape(devicePic)).append("\"").append(",");

		// bbsInfo is sent as one string; its default holds three '@'-separated parts, a name and
		// two URLs, which are escaped here but not split.
		sb.append("\"bbs\"").append(":");
		sb.append("\"").append(JSONObject.escape(bbsInfo)).append("\"").append(",");

		sb.append("\"recommandwindow\"").append(":");
		sb.append("\"").append(JSONObject.escape(recommendWindow)).append("\"").append(",");

		sb.append("\"mobileinfo\"").append(":");
		// The final pair omits the comma so the object closes as valid JSON. Any pair added after
		// it must move that comma.
		sb.append("\"").append(JSONObject.escape(mobileInfo)).append("\"").append("");
		sb.append("}");

		return sb.toString().trim();

	}

	/**
	 * Delegates to toJSONString, so logging or concatenating a DeviceInfo yields the JSON text.
	 */
	@Override
	public final String toString() {
		return toJSONString();
	}

}
