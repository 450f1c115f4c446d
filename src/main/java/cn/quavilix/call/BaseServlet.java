/*
 * Shared base for the call servlets. At init it takes an Android ContentResolver and Context from
 * servlet context attributes, and it offers helpers that turn call-log type codes and durations
 * into display text. contentResolver is static, so every subclass reads the one set by the latest
 * init. context is per instance, so init must run before a handler uses it.
 */
package cn.quavilix.call;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.CallLog;
import android.text.TextUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet
  {
   private static final long serialVersionUID = 3203085156267153962L;
   public static String dateFormat="yyyy-MM-dd kk:mm:ss";
   public static ContentResolver contentResolver=null;

   static {
        String callDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/call";
   }
  
   public Context context=null;
  
  @Override
  public void init(ServletConfig config) throws ServletException {
                super.init(config);
                contentResolver=(ContentResolver)config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
        context=(Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
        context.getApplicationInfo();
  }
       
  /**
   * Maps the CallLog missed, incoming and outgoing codes to labels for missed, answered and
   * dialled calls. Any other code gives an empty string.
   */
  public static String describeCallState(int calltype) {
  	String typeStr = "";
  	if (CallLog.Calls.MISSED_TYPE == calltype) {
  		typeStr = "未接电话";
  	} else if (CallLog.Calls.INCOMING_TYPE == calltype) {
  		typeStr = "已接电话";
  	}else if (CallLog.Calls.OUTGOING_TYPE == calltype) {
  		typeStr = "已拨电话";
  	}
    return typeStr;
  }

  /** Formats a duration in seconds as HH:MM:SS. */
  public static String formatDuration(int totalSeconds) {
  	String durationStr = "00";
  	if (TextUtils.isEmpty(""+totalSeconds)) {
    }else{
  		// For example, 3725 seconds gives hour 1, minute 2 and seconds 5, so "01:02:05". Hours
  		// over 99 simply print with more digits.
  		int hour = totalSeconds/3600;
  		int minute = (totalSeconds-hour*3600)/60;
  		int seconds = totalSeconds-hour*3600-minute*60;
  		durationStr = ((hour < 10)?"0":"") + hour + ":"
  								+ ((minute < 10)?"0":"") + minute + ":"
  								+ ((seconds < 10)?"0":"") + seconds;
    }
    return durationStr;
  }
}
