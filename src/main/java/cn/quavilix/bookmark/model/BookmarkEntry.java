/*
 * Holds one bookmark as public string fields and writes it as a flat JSON object with keys id, tt,
 * num, pN and url. Every value is written as an escaped, quoted string.
 */
package cn.quavilix.bookmark.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class BookmarkEntry implements JSONAware {
	/**
	 * Every field defaults to "-1" except pageNum, which defaults to empty. count is text, so it
	 * is quoted in the JSON like the others.
	 */
	public String id = "-1", title = "-1", count = "-1", url = "-1",
			pageNum = "";

	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\"").append(':').append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",").append("\"tt\"").append(':')
				.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",").append("\"num\"").append(':')
				.append("\"" + JSONObject.escape(count) + "\"");
		sb.append(",").append("\"pN\"").append(':')
				.append("\"" + JSONObject.escape(pageNum) + "\"");
		sb.append(",").append("\"url\"").append(':')
				.append("\"" + JSONObject.escape(url) + "\"");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
