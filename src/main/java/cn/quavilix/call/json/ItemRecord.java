/*
 * Turns one record of eight string fields into a flat JSON object built by hand. It uses short
 * keys and writes every value as a quoted, escaped string, and toString returns the same text.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class ItemRecord implements JSONAware {
	/**
	 * An unset field is written as "-1" for the first five fields and as an empty string for name,
	 * iName and icon.
	 */
	public String itemId = "-1";
	public String phoneNumber = "-1";
	public String dateTime = "-1";
	public String duration = "-1";
	public String type = "-1";
	public String name = "";
	public String iName = "";
	public String icon = "";

	/**
	 * Keys come out in the fixed order id, ph, dT, dur, tp, ic, nm, iN. Each value passes through
	 * JSONObject.escape, so a quote inside a value is written as \" and cannot end the string
	 * early.
	 */
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(itemId) + "\"");
		sb.append(",");

		sb.append("\"" + "ph" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(phoneNumber) + "\"");
		sb.append(",");

		sb.append("\"" + "dT" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(dateTime) + "\"");
		sb.append(",");

		sb.append("\"" + "dur" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(duration) + "\"");
		sb.append(",");

		sb.append("\"" + "tp" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(type) + "\"");
		sb.append(",");

		sb.append("\"" + "ic" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");

		// name
		sb.append("\"" + "nm" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(name) + "\"");
		sb.append(",");

		sb.append("\"" + "iN" + "\"");
		sb.append(":");
		// The last pair has no trailing comma, which keeps the object valid JSON.
		sb.append("\"" + JSONObject.escape(iName) + "\"");

		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
