/*
 * Servlet that, on POST with a non-empty number parameter, broadcasts an org.ijetty.ENDCALL intent
 * through the servlet's Android context and answers "1". An empty number gives "-1", and GET
 * produces no body.
 */
package cn.quavilix.call;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallEnd extends BaseServlet {

  private static final long serialVersionUID = 1L;
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
    response.setContentType("applicatioin/json;charset=utf-8");
    response.setStatus(HttpServletResponse.SC_OK);
    PrintWriter out = response.getWriter();
    

    String number = request.getParameter("number");
    
  	Log.d("call", "----------CallEnd----------");
  	Log.d("call", "number=" + number);
    if (TextUtils.isEmpty(number)) {
    	out.print("-1");
    } else {
	    // The number only gates the request: the broadcast intent carries no extras, and "1" means
	    // the intent was sent, not that a call ended.
	    Intent intent = new Intent("org.ijetty.ENDCALL");
	    context.sendBroadcast(intent);
	    out.print("1");
    }
  }
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) {
  }  
}
