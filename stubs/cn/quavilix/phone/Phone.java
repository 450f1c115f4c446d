/*
 * Stand-in: the phone's application object that the host app hands to the webapp as its Context.
 * It shows on standard output, as the phone's screen would, each intent the webapp broadcasts or
 * starts (action, data and extras), then lets Robolectric record it.
 */
package cn.quavilix.phone;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.TreeSet;

public class Phone extends Application {

	@Override
	public void sendBroadcast(Intent intent) {
		show("broadcast", intent);
		super.sendBroadcast(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		show("start", intent);
		super.startActivity(intent);
	}

	private static void show(String what, Intent intent) {
		StringBuilder line = new StringBuilder("phone: " + what + " " + intent.getAction());
		if (intent.getData() != null) {
			line.append(" ").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				line.append(" ").append(key).append("=").append(extras.get(key));
			}
		}
		System.out.println(line);
	}
}
