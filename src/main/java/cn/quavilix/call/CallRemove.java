/*
 * Servlet that deletes the call-log rows whose _id values are given as a comma-separated value
 * parameter. It answers "1" if at least one row was deleted, otherwise "-1". POST is handled as
 * GET.
 */
package cn.quavilix.call;

import android.provider.CallLog;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallRemove extends BaseServlet 
{
	private static final long serialVersionUID = 1L;
    
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
        doGet(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		//返回Json
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
    Log.d("call", "----------CallRemove----------");
				//读取参数
		String deletetype = request.getParameter("deletetype");
		String idlist = request.getParameter("value");
    Log.d("call", "deletetype="+deletetype + ",value="+idlist);
    // Bind each comma-separated id as a selection argument instead of splicing it into the SQL
    int result = 0;
    if (idlist != null) {
    	// For example, value "4, 9" gives ids {"4","9"} after trimming and the clause "_id in
    	// (?,?)", with one placeholder per id.
    	String[] ids = idlist.split(",");
    	StringBuilder placeholders = new StringBuilder();
    	for (int i = 0; i < ids.length; i++) {
    		ids[i] = ids[i].trim();
    		placeholders.append(i == 0 ? "?" : ",?");
    	}
    	result = contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id in (" + placeholders + ")", ids);
    }
    // A missing value parameter leaves result at 0, so that case also answers "-1".
    if (result > 0) {
    	out.print("1");
    } else {
    	out.print("-1");
    }
	}
}
