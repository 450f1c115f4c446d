/*
 * Wraps a list under one key, as in {"key":[...]}, and serializes the list with JSONValue so that
 * JSONAware elements such as FileJson write their own text.
 */
package cn.quavilix.file.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * JSON object that maps a single key to a list of entries.
 * 
 */
public final class FileListing implements JSONAware {

	public String key = "-1";

	public List files = new ArrayList();

	public final String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");
		// The key is written without escaping, so it should contain no quote or backslash.
		sb.append("\"" + key + "\"");
		sb.append(":");

		sb.append(JSONValue.toJSONString(files));

		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
