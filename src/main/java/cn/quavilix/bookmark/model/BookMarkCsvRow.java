/*
 * Holds one exported bookmark line as five strings; toString joins them with commas and ends with
 * a newline.
 */
package cn.quavilix.bookmark.model;

/**
 * 书签导出文件的一行：0序号,1标题,2URL,3访问次数,4添加时间
 */
public final class BookMarkCsvRow {
	public String number = "", title = "", url = "", visits = "", created = "";

	@Override
	public final String toString() {
		return number + "," + title + "," + url + "," + visits + "," + created + "\n";
	}
}
