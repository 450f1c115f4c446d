/*
 * Servlet that lists up to 100 of the newest call-log rows as JSON {"mata":[...]}, filtered by the
 * listtype parameter that the menu links supply. Each row becomes an ItemRecord with a call-type
 * label, an HH:MM:SS duration, a formatted date, a display name and an icon path, using the
 * helpers inherited from BaseServlet. POST is handled as GET.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.call.json.ItemRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class CallList extends BaseServlet 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Reply sent when both listtype and value are missing or empty.
     */
    private static String emptyResult = "{\"mata\":[]}";
    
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
		
		//读取参数
			String listType = request.getParameter("listtype");
			String category = request.getParameter("value");
			String refresh = request.getParameter("rf");
			
			Log.d("call", "-------CallList----------");
			Log.d("call", "listtype="+listType + ",value="+category+",rf="+refresh);
    	//判断参数异常
        if (TextUtils.isEmpty(listType) && TextUtils.isEmpty(category))
        {
        	Log.e("ex", "Calllist error coursed by listType is null");
            out.print(emptyResult);
        }
    	else
        {
        	final String[] PROJECTION = new String[] { "_id", "number", "type", "duration", "date", "numbertype", "numberlabel", "name", "new"};
        	//过滤条件
        	String selection = null;
        	// Any listtype other than the three names, including "all" or null, leaves selection
        	// null and so returns every call type.
        	if (!"all".equalsIgnoreCase(listType)) {
        		if ("notaccept".equalsIgnoreCase(listType)) {
     		selection = "type = 3";
  	} else if ("accepted".equalsIgnoreCase(listType)) {
     		selection = "type = 1";
    } else if ("forward".equalsIgnoreCase(listType)) {
     		selection = "type = 2";
			}
        	}
        	
        	Log.d("call", "-------selection="+selection);
        	// The sort string ends with a limit clause, which restricts the result to the 100
        	// newest calls.
        	Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, PROJECTION, selection, null, "date desc limit 0,100");
        	
			List<ItemRecord> links = new ArrayList<ItemRecord>();
			ItemRecord callRecord = null;
			Log.d("call", "-------callCursor="+callCursor);
	        if (callCursor != null) {
	        	Log.d("call", "-------callCursor.count="+callCursor.getCount());
				while (callCursor.moveToNext()) {
					Log.d("call", "moveToNext");
					callRecord = new ItemRecord();
						// Column indices follow PROJECTION: 0 is _id, 1 number, 2 type, 3
						// duration, 4 date, 7 name and 8 new. Indices 5 and 6 are not read.
						callRecord.itemId=callCursor.getString(0);
						callRecord.phoneNumber=callCursor.getString(1);
						callRecord.type=describeCallState(callCursor.getInt(2));
						callRecord.duration=formatDuration(callCursor.getInt(3));
						callRecord.dateTime=DateFormat.format(dateFormat, callCursor.getLong(4)).toString();
						
						String name = callCursor.getString(7);
						// Calls with no cached name are labelled as strangers and get the default
						// icon. Named calls get an icon URL with the phone number URL-encoded; for
						// example, "+86 1" becomes "%2B86+1".
						callRecord.name = TextUtils.isEmpty(name)?"陌生人":name;
						
						callRecord.iName = callCursor.getString(8);
						callRecord.icon = 
							TextUtils.isEmpty(name)
							? "/icons/ic_df_ct.png" 
							: "/contacts/fetchicon?contact_number="+URLEncoder.encode(callRecord.phoneNumber, "utf-8") 
						;
						links.add(callRecord);
				} 
				callCursor.close();
	        }
	            
				out.print("{\"mata\":"+ JSONValue.toJSONString(links) + "}");
				out.flush();
			}
    }
}
