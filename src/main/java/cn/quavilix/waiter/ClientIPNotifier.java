/*
 * Runs on the access point as a one-shot background thread that pushes the current comma-separated
 * IP list to one client with an HTTP GET on that client's port 2012. The response body and any
 * failure are only logged.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AP端使用的线程，向一个已连接的客户端发送当前的IP列表。
 */
final class ClientIPNotifier extends Thread {

	private String clientIp;

	public ClientIPNotifier(WaitingClientIPOnAP waitingClientIPOnAP, String clientIp) {
		this.clientIp = clientIp;

	}

	@Override
	public final void run() {

		try {
			// The list is read from the shared static clientIPList when run() executes, not when
			// the thread was created, and is appended to the query as is, giving ?allclientIP=<AP
			// IP>,<client IPs>.
			String spath = "http://" + clientIp + ":2012/waiter/waitingAllIPOnWifi"
					+ "?allclientIP=" + WaitingClientIPOnAP.clientIPList;
			Log.i("waiter", "spath=" + spath + ",time=" + System.currentTimeMillis());

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(spath);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for a 2xx status. Any other status makes it
			// throw HttpResponseException, a ClientProtocolException, which the catch below logs.
			String response = httpclient.execute(httpget, responseHandler);
			Log.i("waiter", "---i am AP ,send iplist to one client(" + clientIp
					+ "), response=" + response);

		} catch (IllegalArgumentException e) {
			Log.e("waiter", "---e=" + e);
		} catch (ClientProtocolException e) {
			Log.e("waiter", "---e=" + e);
		} catch (IOException e) {
			Log.e("waiter", "---e=" + e);
		}
	}
}
