package org.mortbay.fileop;

public final class DouMiaoUtil {

	/** 宿主应用的 Jetty 主目录，webapps/root 在其下 */
	public static final String __JETTY_DIR_STRING = "/data/data/cn.quavilix.phone/files/home";

}
