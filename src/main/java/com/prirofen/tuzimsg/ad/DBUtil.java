package com.prirofen.tuzimsg.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The banner's store: one row an advert, with the show and click counts not yet uploaded.
 */
public class DBUtil extends SQLiteOpenHelper {

	public static final String DBNAME = "tuzimsg_adview.db";
	public static final String TABLENAME = "advert";

	public DBUtil(Context context) {
		super(context, DBNAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// adid is the primary key: there is one row per advert id, and a second insert of the same
		// id is refused.
		db.execSQL("CREATE TABLE if not exists " + TABLENAME + " (adid varchar(50) primary key,"
				+ " plate varchar(50), show_number int, click_number int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The adverts whose show or click count is above number: those with counts to upload.
	 */
	public ArrayList<advert> select(String number) {
		// SQLite compares the text argument as a number against the int columns. With counts (3,1)
		// and (0,2), select("2") returns only the first.
		return query("show_number>? or click_number>?", new String[] { number, number });
	}

	public ArrayList<advert> selectAll() {
		return query(null, null);
	}

	/**
	 * An advert already stored takes over its stored counts, so counting goes on where it stopped;
	 * a new one is stored with zero counts.
	 */
	public void insertorupdate(ArrayList<advert> stored, advert a) {
		// The match is made against the caller's list, not the table, so the list must be read
		// just before. A match writes nothing to the table.
		for (advert s : stored) {
			if (s.getADID().equals(a.getADID())) {
				a.setShowNumber(s.getShowNumber());
				a.setClickNumber(s.getClickNumber());
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("adid", a.getADID());
		values.put("plate", a.getPlateID());
		values.put("show_number", a.getShowNumber());
		values.put("click_number", a.getClickNumber());
		getWritableDatabase().insert(TABLENAME, null, values);
	}

	public void update(String adid, String show, String click) {
		ContentValues values = new ContentValues();
		// Counts are set, not added to. A non-numeric value throws NumberFormatException before
		// anything is written.
		values.put("show_number", Integer.parseInt(show));
		values.put("click_number", Integer.parseInt(click));
		// An unknown adid changes no row.
		getWritableDatabase().update(TABLENAME, values, "adid=?", new String[] { adid });
	}

	public void delete(String adid) {
		getWritableDatabase().delete(TABLENAME, "adid=?", new String[] { adid });
	}

	private ArrayList<advert> query(String where, String[] args) {
		ArrayList<advert> list = new ArrayList<advert>();
		Cursor cursor = getReadableDatabase().query(TABLENAME, null, where, args, null, null, null);
		while (cursor.moveToNext()) {
			advert a = new advert();
			a.setADID(cursor.getString(cursor.getColumnIndex("adid")));
			a.setPlateID(cursor.getString(cursor.getColumnIndex("plate")));
			a.setShowNumber(cursor.getInt(cursor.getColumnIndex("show_number")));
			a.setClickNumber(cursor.getInt(cursor.getColumnIndex("click_number")));
			list.add(a);
		}
		cursor.close();
		return list;
	}
}
