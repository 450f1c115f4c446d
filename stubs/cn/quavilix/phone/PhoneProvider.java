/*
 * Stand-in for the providers of the phone's other apps: the browser's bookmarks
 * (content://browser/bookmarks), the call log (content://call_log/calls) and the media store
 * (content://media/external/{images,audio,video}/media). Each keeps a plain SQLite table, with the
 * columns the webapp reads and writes, in the file <authority>.db of the phone's data folder
 * (PhoneHost.DATA), so that calls can be made on the phone with any SQLite client; query, insert,
 * update and delete take the webapp's own selections, arguments and sort orders.
 */
package cn.quavilix.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class PhoneProvider extends ContentProvider {

	private static final String[] SCHEMA = {
			"create table if not exists bookmarks (_id integer primary key autoincrement, title text, url text,"
					+ " visits integer default 0, date integer default 0, created integer default 0,"
					+ " bookmark integer default 0)",
			"create table if not exists calls (_id integer primary key autoincrement, number text, type integer,"
					+ " duration integer default 0, date integer, numbertype integer default 0,"
					+ " numberlabel text, name text, new integer default 1)",
			"create table if not exists images (_id integer primary key autoincrement, _data text, title text)",
			"create table if not exists audio (_id integer primary key autoincrement, _data text, title text)",
			"create table if not exists video (_id integer primary key autoincrement, _data text, title text)" };

	private SQLiteDatabase db;

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		PhoneHost.DATA.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(new File(PhoneHost.DATA, info.authority + ".db"), null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** bookmarks, calls, or the media type of a media store address. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get("media".equals(uri.getAuthority()) ? 1 : 0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
