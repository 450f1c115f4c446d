/*
 * Servlet that returns the call-log menu as JSON of the form {"cata":[...]}. The menu is a fixed
 * list of LinkRecord entries with sequential ids, four of which carry live counts from the system
 * call log. Each counted entry's linkUrl holds the listtype and value query that CallList reads.
 * POST is handled the same as GET.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import cn.quavilix.call.json.LinkRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class CallDirList extends BaseServlet 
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
		
			Log.d("call", "-------CallDirList----------");

			String refresh = request.getParameter("rf");
			
			List<LinkRecord> links = new ArrayList<LinkRecord>();
			// item is post-incremented for each entry, so ids run from "0" to "6" in list order.
			int item=0;
			
			LinkRecord titleRecord = new LinkRecord();
			titleRecord.itemId = ""+(item++);
			titleRecord.linkTitle = "通话记录";
			titleRecord.linkCount = "";
			// The "-#-#-" url here, and the "-@-@-" entry below, carry no listtype query. They are
			// marker values rather than list links.
			titleRecord.linkUrl = "-#-#-";
			links.add(titleRecord);
			LinkRecord linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "未接电话";
			linkRecord.linkCount = "" + countCalls("NOT_ACCEPT");
			linkRecord.linkUrl = "listtype=notaccept&value=notaccept";
			links.add(linkRecord);
			linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "已接电话";
			linkRecord.linkCount = "" + countCalls("ACCEPTED");
			linkRecord.linkUrl = "listtype=accepted&value=accepted";
			links.add(linkRecord);
			linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "已拨电话";
			linkRecord.linkCount = "" + countCalls("FORWARD");
			linkRecord.linkUrl = "listtype=forward&value=forward";
			links.add(linkRecord);
			linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "全部电话";
			// "ALL" matches none of the branches in countCalls, so no selection is applied and
			// every call-log row is counted.
			linkRecord.linkCount = "" + countCalls("ALL");
			linkRecord.linkUrl = "listtype=all&value=all";
			links.add(linkRecord);
			linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "-@-@-";
			linkRecord.linkCount = "-1";
			linkRecord.linkUrl = "-@-@-";
			links.add(linkRecord);
			
			linkRecord = new LinkRecord();
			linkRecord.itemId = ""+(item++);
			linkRecord.linkTitle = "拨号盘";
			linkRecord.linkCount = "";
			linkRecord.linkUrl = "-#-#-";
			links.add(linkRecord);
			
			out.print("{\"cata\":"+ JSONValue.toJSONString(links) + "}");
			out.flush();
	}
    
	/**
	 * Counts call-log rows of one kind, querying only the _id column. Types 3, 1 and 2 are the
	 * CallLog missed, incoming and outgoing codes, and the list type is matched
	 * case-insensitively. Returns "-1" when the provider gives no cursor.
	 */
	private static String countCalls(String listType) {
    
		int count = -1;
		
		String selection = null;
		
		if ("NOT_ACCEPT".equalsIgnoreCase(listType)) {
			selection = "type =  3";
		} else if ("ACCEPTED".equalsIgnoreCase(listType)) {
			selection = "type =  1";
		}  else if ("FORWARD".equalsIgnoreCase(listType)) {
			selection = "type =  2";
		}
		
		final String[] CALL_LOG_COUNT_PROJECTION = new String[] { "_id"};
		
    Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_COUNT_PROJECTION, selection, null, null);
    if (callCursor != null) {
    	count = callCursor.getCount();
    	callCursor.close();
    }
    
    return "" + count;
  } 
}
