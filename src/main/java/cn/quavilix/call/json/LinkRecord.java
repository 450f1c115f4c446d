/*
 * Builds a four-field JSON object by hand for one link entry, keyed id, tt, num and url, with each
 * value an escaped, quoted string; toString returns the same text.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class LinkRecord implements JSONAware {
	public String itemId = "-1";
	public String linkTitle = "-1";
	/**
	 * The count stays a string, so a count of 3 is emitted as "3" in quotes rather than as a JSON
	 * number.
	 */
	public String linkCount = "-1";
	public String linkUrl = "-1";

	public final String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"" + "id" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(itemId) + "\"");
		sb.append(",");

		sb.append("\"" + "tt" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(linkTitle) + "\"");
		sb.append(",");

		sb.append("\"" + "num" + "\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(linkCount) + "\"");
		sb.append(",");

		sb.append("\"" + "url" + "\"");
		sb.append(":");
		// As the final pair, it is followed by no comma.
		sb.append("\"" + JSONObject.escape(linkUrl) + "\"");

		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
