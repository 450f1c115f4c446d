/*
 * Holds one dated bookmark and writes it as a flat JSON object with keys id, tt, url and dt, each
 * value an escaped, quoted string.
 */
package cn.quavilix.bookmark.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class DatedBookmark implements JSONAware {
	public String id = "-1", title = "-1", url = "-1", date = "-1";

	/**
	 * The JSON is built by hand, so keys come out in the order written. An untouched instance
	 * yields "-1" for all four values.
	 */
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\"").append(':').append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",").append("\"tt\"").append(':')
				.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",").append("\"url\"").append(':')
				.append("\"" + JSONObject.escape(url) + "\"");
		sb.append(",").append("\"dt\"").append(':')
				.append("\"" + JSONObject.escape(date) + "\"");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
