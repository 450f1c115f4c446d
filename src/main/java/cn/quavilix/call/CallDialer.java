/*
 * Servlet that starts a phone call to the number posted in the number parameter. It answers "1"
 * when the dial activity was started, or "-1" when the number is empty or starting it throws. GET
 * requests get no body.
 */
package cn.quavilix.call;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallDialer extends BaseServlet {

  private static final long serialVersionUID = 1L;
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
    response.setContentType("applicatioin/json;charset=utf-8");
    response.setStatus(HttpServletResponse.SC_OK);
    PrintWriter out = response.getWriter();
    

    String number = request.getParameter("number");
    
  	Log.d("call", "----------CallDialer----------");
  	Log.d("call", "number=" + number);
    if (TextUtils.isEmpty(number)) {
    	out.print("-1");
    } else {
    	try {
	    	Uri uri = Uri.parse("tel:" + number);
	    	Intent intent = new Intent(Intent.ACTION_CALL, uri);
	      // Starting an activity from a Context that is not an Activity needs this flag. The
	      // context here is the one taken from the servlet context attribute.
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      context.startActivity(intent);
	      out.print("1");
	      out.flush();
    	} catch (Exception ex) {
    		Log.e("ex", "calldialer ex " + ex);
    		out.print("-1");
    		out.flush();
    	}
    }
  }
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) {
  }  
}
