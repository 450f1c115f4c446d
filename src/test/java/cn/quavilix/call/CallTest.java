/*
 * Checks the call log endpoints against four calls inserted into Robolectric's call log provider
 * before each test: category counts, listing per type, removal, dialling and hanging up. field
 * reads one string field from each "mata" entry for a listtype, and postNumber posts a
 * form-encoded number, so tests compare parallel arrays.
 */
package cn.quavilix.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;

import cn.quavilix.PhoneTest;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallTest extends PhoneTest {

	private final Application phone = RuntimeEnvironment.getApplication();

	@Before
	public void makeCalls() {
		// Types 3, 1 and 2 are the CallLog.Calls missed, incoming and outgoing types; two missed
		// calls to 10086 fill the "notaccept" list, and dates 1000 to 4000 fix the newest-first
		// order.
		call("10086", 3, 0, 1000L, null);
		call("13800000001", 1, 65, 2000L, "张三");
		call("13800000002", 2, 3725, 3000L, null);
		call("10086", 3, 0, 4000L, null);
	}

	private void call(String number, int type, int duration, long date, String name) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("type", type);
		values.put("duration", duration);
		values.put("date", date);
		values.put("name", name);
		phone.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private String[] field(String listType, String name) throws Exception {
		JSONArray list = (JSONArray) ((JSONObject) JSONValue.parse(
				get("/call/callList?listtype=" + listType))).get("mata");
		String[] values = new String[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = (String) ((JSONObject) list.get(i)).get(name);
		}
		return values;
	}

	private String postNumber(String path, String number) throws Exception {
		HttpURLConnection c = open(path);
		// The body is sent without URL encoding; the numbers tested are only digits or empty.
		send(c, "application/x-www-form-urlencoded", ("number=" + number).getBytes());
		return text(c);
	}

	@Test
	public void dirListCountsEachCategory() throws Exception {
		JSONArray cata = (JSONArray) ((JSONObject) JSONValue.parse(get("/call/callDirList"))).get("cata");
		String[] counts = new String[4];
		for (int i = 0; i < 4; i++) {
			// Entries 1 to 4 are read, skipping entry 0; the expected counts fit two missed calls,
			// one of each other type, and four in all.
			counts[i] = (String) ((JSONObject) cata.get(i + 1)).get("num");
		}
		assertArrayEquals(new String[] { "2", "1", "1", "4" }, counts);
	}

	@Test
	public void listShowsEachTypeNewestFirst() throws Exception {
		// Newest first means dates 4000, 3000, 2000, 1000.
		assertArrayEquals(new String[] { "10086", "13800000002", "13800000001", "10086" },
				field("all", "ph"));
		assertArrayEquals(new String[] { "未接电话", "未接电话" }, field("notaccept", "tp"));
		assertArrayEquals(new String[] { "张三" }, field("accepted", "nm"));
		// Duration in seconds is shown as hh:mm:ss: 65 becomes 00:01:05, and below 3725 becomes
		// 01:02:05.
		assertArrayEquals(new String[] { "00:01:05" }, field("accepted", "dur"));
		assertArrayEquals(new String[] { "/contacts/fetchicon?contact_number=13800000001" },
				field("accepted", "ic"));
		// The outgoing call has no name, so it is expected as 陌生人 with a default icon, while the
		// named incoming call gets a contact icon URL built from its number.
		assertArrayEquals(new String[] { "陌生人" }, field("forward", "nm"));
		assertArrayEquals(new String[] { "01:02:05" }, field("forward", "dur"));
		assertArrayEquals(new String[] { "/icons/ic_df_ct.png" }, field("forward", "ic"));
		// Without listtype the answer is an empty mata array.
		assertEquals("{\"mata\":[]}", get("/call/callList"));
	}

	@Test
	public void removeDeletesTheGivenCalls() throws Exception {
		String[] ids = field("notaccept", "id");
		// Removing the two missed calls by comma-separated ids leaves two of the four calls in
		// "all".
		assertEquals("1", get("/call/callRemove?value=" + ids[0] + "," + ids[1]));
		assertEquals(0, field("notaccept", "id").length);
		assertEquals(2, field("all", "id").length);
	}

	@Test
	public void dialerStartsTheCallAndEndAsksThePhoneToHangUp() throws Exception {
		// An empty number answers -1; a real one starts an ACTION_CALL activity with a tel: URI,
		// and callEnd with a number sends an org.ijetty.ENDCALL broadcast, checked as the last one
		// recorded.
		assertEquals("-1", postNumber("/call/callDialer", ""));
		assertEquals("1", postNumber("/call/callDialer", "10086"));
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		assertEquals("-1", postNumber("/call/callEnd", ""));
		assertEquals("1", postNumber("/call/callEnd", "10086"));
		List<Intent> broadcasts = shadowOf(phone).getBroadcastIntents();
		assertEquals("org.ijetty.ENDCALL", broadcasts.get(broadcasts.size() - 1).getAction());
	}
}
