/*
 * Keeps a local SQLite store of ads and picks which ad to show next for an ad position. Lists of
 * ads are merged into table ad3 by ad_id. Stored ads missing from the new list are deleted with
 * their files, and new or md5-changed ads are written and handed to Download.getAdContant.
 * getCurrentShowAd reads a position's stored ads and finds the last shown one through table
 * current_ad3. It then steps to the next usable ad and records that ad back in current_ad3. Every
 * database method works on the static database that getInstance opens, so getInstance must run
 * first, and again after ondestroy.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String TAG = "DBHelper";
	//ad type
	public static final int ADTYPETEXT = 1 ;
	public static final int ADTYPEPICTURE = 2 ;
	public static final int ADTYPEVIDEO = 3 ;
	
	public static final String DBNAME = "tuzimsg3.db";
	public static final String TABLENAME = "ad3";
	
	
	private static final String CURRENT_AD_TAG = "current_ad_show";
	/**
	 * Neither table has a primary key or unique constraint, so keeping one row per ad_id depends
	 * on insertOneDate deleting before it inserts.
	 */
	public static final String CREATETABLE = "CREATE TABLE if not exists "+TABLENAME+" ("+
			"position_id  varchar(20)," +       //广告位id
			"ad_id varchar(20),"+       //广告id
			"show_time int," +            //每次播多久
			"show_min_time varchar(20)," +		//最少播出时长
			"ad_endtime varchar(20)," +		//endtime
			CURRENT_AD_TAG+" varcher(20)," +
			"ad_contant_path varchar(200)," +		//广告内容路径
			"ad_contant_url varchar(200)," +		//广告内容地址
			"type varchar(20)," +				//广告类型
			"md5 varchar(50)," +
			"ad_img_name varchar(50)," +		//底图local路径
			"ad_contant varchar(200)," +
			"img_md5 varcher(50)"+
			")";
	
	private static final String CURRENTTABLENAME = "current_ad3";
	/**
	 * Holds at most one row per position, the ad last chosen there, because insertCurrentAd
	 * deletes the position's row before inserting.
	 */
	private static final String CREATE_CURRENT_SHOW_TABLE = "CREATE TABLE if not exists "+CURRENTTABLENAME+" ("+
			"position_id  varchar(20)," +       //广告位id
			"ad_id varchar(20)"+ ")";
	/**
	 * Raised by FailNumB and reset through setFailNum. Ad end times are only checked once it
	 * exceeds FAILNUMS, which means from 4 onward with the default of 3.
	 */
	public  int failNum = 0;
	public int FAILNUMS = 3 ; 
	private Context context;
	/**
	 * Static, so every DBHelper instance and caller shares one open connection.
	 */
	private static SQLiteDatabase database;//保持单例模式的数据库访问
	private static DBHelper dbHelper;//保持单例模式的数据库访问
	
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
    		int version) {
		super(context, name, factory, version);
		this.context = context ;
	}
    //单例模式
	public static DBHelper getInstance(Context ctx) {
	        if (dbHelper == null) {
	        	dbHelper = new DBHelper(ctx,DBNAME, null, 3);
	        }
	        if(database == null){
	            database = dbHelper.getWritableDatabase();
	        }
	        return dbHelper;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_CURRENT_SHOW_TABLE);
		db.execSQL(CREATETABLE);
	}

	/**
	 * Raising the version leaves the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void ondestroy(){
		// Closes the shared database and clears the static field, so getInstance reopens it.
		database.close();
		database = null;
	}
	public int getFailNum() {
		return failNum;
	}

	public void FailNumB() {
		this.failNum = this.failNum+1;
	}

	public void setFailNum(int failNum) {
		this.failNum = failNum;
	}
	//将一条数据放入数据库。
	public void insertOneDate(Ad3 ad3)
	{
		// Replaces any stored row with the same ad_id. deleteOneDate first removes those rows and
		// the files at this ad's own content and image paths, then the full row is inserted, so
		// repeated inserts of one ad leave a single row.
		Log.v("insertOneDate Ad3:"+ad3.getAd_id());
		//如果数据库里有同样adid 的数据，就删除。
		deleteOneDate(ad3);
		ContentValues values = new ContentValues();
		
		values.put("position_id", ad3.getPosition_id());
		values.put("ad_id", ad3.getAd_id());
		values.put("show_time", ad3.getShow_time());
		values.put("show_min_time", ad3.getShow_min_time());
		values.put("current_ad_show", ad3.getCurrent_ad_show());
		values.put("ad_endtime", ad3.getEndtime());
		
		values.put("ad_contant_path", ad3.getAd_contant_path());
		values.put("ad_contant_url", ad3.getAd_contant_url());
		values.put("ad_contant" , ad3.getAd_contant());
		
		values.put("type", ad3.getType());
		values.put("md5", ad3.getMd5());
		values.put("ad_img_name", ad3.getAd_img_name());	//底图local路径
		values.put("img_md5", ad3.getImg_md5());	
		Log.i("insertOneData adid："+ad3.getAd_id() +"--ad_contant:" +ad3.getAd_contant());
		database.insert(TABLENAME, null, values);
	}
	//将一条数据放入当前播放表
	private void insertCurrentAd(Ad3 ad3) {
		// Exceptions are swallowed, so a failed write leaves the caller unaware and the previous
		// pointer for the position may be gone.
		try {
			//先删除该广告位的数据，再重新添加
			database.execSQL("delete from "+CURRENTTABLENAME+" where position_id=?", new Object[]{String.valueOf(ad3.getPosition_id())});
			
			ContentValues values = new ContentValues();
			
			values.put("position_id", ad3.getPosition_id());
			values.put("ad_id", ad3.getAd_id());
			
			database.insert(CURRENTTABLENAME, null, values);
		} catch (Exception e) {
		}
		
	}
	
	private void delectCurrentAd(String position_id) {
		database.execSQL("delete from "+CURRENTTABLENAME+" where position_id=?", new Object[]{String.valueOf(position_id)});
		database.close();
	}
	private Ad3 getCurrentShowAdInfo(String position_id) {
		// Scans every row and copies the first with a matching position_id. With no match it
		// returns an empty Ad3 whose ad_id is null, not null. It returns null only when an
		// exception is thrown, for example on a null position_id.
		try {
			Ad3 ad3 = new Ad3();
			Cursor cursor = database.query(CURRENTTABLENAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String rs_position_id = cursor.getString(cursor.getColumnIndex("position_id"));
				
				if(position_id.equals(rs_position_id)){
					Log.v("查询"+CURRENTTABLENAME+"表对应的id为:"+position_id );
					ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
					ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
					break;
				}
			}
			cursor.close();
			return ad3;
		} catch (Exception e) {
			return null;
		}
	}
	//从网络上获取的数据集合中，选择是否插入本地数据库。
	public void insertofPosition(Context context,String position_id ,List<Ad3> newAdLinst) {
		//按照position_id选出数据库裏面的数据，
		Log.i("insertofPosition");
		// Compares only against stored rows of this position, so stored ads of other positions are
		// left untouched.
		List<Ad3> addbLinst = selectDateByPositionId(position_id);
		insertListDataInDB(context,newAdLinst,addbLinst);
	}
	//将获取的数据列表插入数据库
	public void insertofAll(Context context,List<Ad3> newAdLinst) {
		Log.i("insertofAll");
				// Compares against every stored row, so any stored ad absent from newAdLinst is
				// deleted with its files, whatever its position.
				List<Ad3> addbLinst = selectAllDate();
				
			insertListDataInDB(context,newAdLinst,addbLinst);
			
	}
	/**
	 * Example: stored A (md5 1) and B, new A (md5 2) and C. B is deleted with its files. A's old
	 * files are deleted and its row updated. C is inserted, and downList ends as [A, C].
	 */
	public void insertListDataInDB(Context context,List<Ad3> newAdLinst,List<Ad3> addbLinst){
		List<Ad3> downList = new ArrayList<Ad3>();	//记录需要下载的数据。
		//从返回的newAdLinst中选出哪些插入数据库。
		//原则为，与数据库共有的数据看是否md5变化，重新下载
		//数据库没有的数据，下载。
		//数据库多出的数据，本地删除。
		
		
		
		if(addbLinst!=null){
			for(int i=0;i<addbLinst.size();i++){
				Ad3 addb = addbLinst.get(i);
				Log.e("insertListDataInDB adid:"+addb.getAd_id());
			}
			
		}

		// With nothing stored, every new ad is inserted and downList becomes newAdLinst itself, so
		// all of them are downloaded. When rows are stored but newAdLinst is null or empty,
		// neither branch runs: nothing is deleted and nothing is downloaded.
		if(addbLinst==null||addbLinst.size()==0){
			Log.e("1");
			downList = newAdLinst;
			Log.e("2");
			if(newAdLinst!=null){
				for(int i=0;i<newAdLinst.size();i++){
				insertOneDate(newAdLinst.get(i));
				}
			}
		}
		else if(newAdLinst!=null&&newAdLinst.size()!=0){
			Log.e("3");
			boolean needInsert = true;	//判断原有数据库是否无新数据 而删除
			Ad3 addb = null;
			// A null ad_id on either side never matches, so a stored ad with a null ad_id is
			// always deleted in this pass.
			for(int i=0;i<addbLinst.size();i++){
				needInsert = true;
				addb = addbLinst.get(i);
				for(int j=0;j<newAdLinst.size();j++){
					Ad3 ad = newAdLinst.get(j);
					if(addb!=null&&addb.getAd_id()!=null&&ad!=null&&ad.getAd_id()!=null&&addb.getAd_id().equals(ad.getAd_id())){
						needInsert = false;
						break;
					}
				}
				if(needInsert){
					Log.e("DBHelper insertListDataInDB delete");
					deleteOneDate(addb);	//在数据库中存在，但是网络数据已经删除的数据。即无效数据。删除。
				}
			}
			
			for(int i=0 ;i< newAdLinst.size();i++){
				boolean sameAdData = false;
				boolean md5Changed = false;
				Ad3 ad = newAdLinst.get(i);
				//text类型直接插入数据库
				try {
					// A type that parses to 1 is inserted immediately and a non-numeric type is
					// ignored here. If the ad is new it is inserted again below, which
					// insertOneDate turns into a replacement.
					if(Integer.parseInt(ad.getType())==ADTYPETEXT){
						insertOneDate(ad);
					}
				} catch (Exception e) {
				}
				for(int j=0;j<addbLinst.size();j++){
					addb = addbLinst.get(j);
					if(addb!=null&&addb.getAd_id()!=null&&ad!=null&&ad.getAd_id()!=null&&addb.getAd_id().equals(ad.getAd_id())){
						Log.i("insertListDataInDB dbad = addb,即将break");
						sameAdData = true;
						// Only md5 is compared, so a change in img_md5 alone triggers no refresh.
						// The stored ad's content and image files are removed before its row is
						// rewritten.
						if(!addb.getMd5().equals(ad.getMd5())){//数据不同
							//需要删除本地内容。
							Log.i("insertListDataInDB dbad = addb 且 md5变化需要更新,即将break");
							md5Changed = true;
							deleteLocalFile(addb.getAd_contant_path());
							deleteLocalFile(addb.getAd_img_name());
						}
						break;
					}
				}
				
				// Known ads whose md5 is unchanged are neither rewritten nor queued for download.
				if(!sameAdData){//不存在保存即下载
					insertOneDate(ad);
					downList.add(ad);
				}else{
					//判断原有广告是否需要更新。
					//需要更新，仍然存入数据库，走更新流程。
					if(md5Changed){//数据不同
						updateOneDate(ad);
						downList.add(ad);
					}
				}
				
			}
		}
		// Each queued ad goes to getAdContant of a single Download instance, together with the
		// caller's context.
		Download download = new Download();
		if(downList!=null){
			for(int i=0;i<downList.size();i++){
				download.getAdContant(context,downList.get(i));
			}
		}
	}
	
	//用最新ad数据更新原有数据
	public void updateOneDate(Ad3 ad3){
		// Overwrites every column of rows whose ad_id matches. Unlike insertOneDate, nothing is
		// written when no row matches.
		Log.v("创建数据库    updateOneDate");
		ContentValues values = new ContentValues();
		
		values.put("position_id", ad3.getPosition_id());
		values.put("ad_id", ad3.getAd_id());
		values.put("show_time", ad3.getShow_time());
		values.put("show_min_time", ad3.getShow_min_time());
		values.put("current_ad_show", ad3.getCurrent_ad_show());
		values.put("ad_contant_path", ad3.getAd_contant_path());
		values.put("ad_contant_url", ad3.getAd_contant_url());
		values.put("ad_contant", ad3.getAd_contant());
		values.put("ad_endtime", ad3.getEndtime());
		values.put("type", ad3.getType());
		values.put("md5", ad3.getMd5());
		values.put("ad_img_name", ad3.getAd_img_name());	//底图local路径
		values.put("img_md5", ad3.getImg_md5());	
		database.update(TABLENAME, values,"ad_id=?", new String[]{String.valueOf(ad3.getAd_id())});	
	}
	//删除某条数据以及文件
	public void deleteOneDate(Ad3 ad ){
		// Files are removed at the paths held by this Ad3 object, while rows are matched by ad_id.
		// String.valueOf turns a null ad_id into the text null.
		Log.v("deleteOneDate adid:" + ad.getAd_id());
		//清除本地文件。
		if(ad.getAd_contant_path()!=null)
			deleteLocalFile(ad.getAd_contant_path());
		if(ad.getAd_img_name()!=null)
			deleteLocalFile(ad.getAd_img_name());
		database.execSQL("delete from "+TABLENAME+" where ad_id=?", new Object[]{String.valueOf(ad.getAd_id())});
	}
	
	public void deleteAllDate() {
		Log.w("deleteAllDate");
		// Each ad goes through deleteOneDate so its files are removed too. Clearing current_ad3
		// afterwards makes the next pick start from the first stored ad.
		List<Ad3> ad3List = selectAllDate();
		if(ad3List!=null){
			for(int i=0;i<ad3List.size();i++){
				Log.i("deleteAllDate");
				deleteOneDate(ad3List.get(i));
			}
		}
		database.execSQL("delete from "+CURRENTTABLENAME);
	}
	
	//删除带标记的数据
	public void deleteLocalAdData() {
		Log.v("根据标记删除数据库    deleteLocalAdData");
		// Removes only rows whose current_ad_show column holds the literal text current_ad_show;
		// their files stay on disk.
		database.execSQL("delete from "+TABLENAME+" where "+CURRENT_AD_TAG+" ='"+CURRENT_AD_TAG+"'");
	}
	
	public Ad3 selectOneDate(String id) {
		// Scans the whole table for the first row with this ad_id. When none matches, an empty Ad3
		// is returned rather than null.
		Log.v("创建数据库    selectOneDate");
		Ad3 ad3 = new Ad3();
		Cursor cursor = database.query(TABLENAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String rs_id = cursor.getString(cursor.getColumnIndex("ad_id"));
			if(rs_id.equals(id)){
				Log.v("查询数据库得到的id为:"+rs_id );
				ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
				ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
				ad3.setShow_time(cursor.getString(cursor.getColumnIndex("show_time")));
				ad3.setShow_min_time(cursor.getString(cursor.getColumnIndex("show_min_time")));
				ad3.setEndtime(cursor.getString(cursor.getColumnIndex("ad_endtime")));
				ad3.setCurrent_ad_show(cursor.getString(cursor.getColumnIndex("current_ad_show")));
				ad3.setAd_contant_path(cursor.getString(cursor.getColumnIndex("ad_contant_path")));
				ad3.setAd_contant_url(cursor.getString(cursor.getColumnIndex("ad_contant_url")));
				ad3.setAd_contant(cursor.getString(cursor.getColumnIndex("ad_contant")));
				ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
				ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
				ad3.setAd_img_name(cursor.getString(cursor.getColumnIndex("ad_img_name")));
				ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
				break;
			}
		}
		cursor.close();
		return ad3;
	}
	
	private List<Ad3> selectDateByPositionId(String position_id) {
		Log.v("selectDateByPositionId:" + position_id);
		String wherePart = "position_id=?";
		// There is no ORDER BY, so the list follows the order SQLite returns rows in, and
		// getCurrentShowAd rotates through that order.
		Cursor cursor = database.query(TABLENAME, null, wherePart, new String[]{String.valueOf(position_id)}, null, null, null);
		List<Ad3> adLists = new ArrayList<Ad3>();
		
		while (cursor.moveToNext()) {
			Ad3 ad3 = new Ad3();
			ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
			ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
			ad3.setShow_time(cursor.getString(cursor.getColumnIndex("show_time")));
			ad3.setShow_min_time(cursor.getString(cursor.getColumnIndex("show_min_time")));
			ad3.setCurrent_ad_show(cursor.getString(cursor.getColumnIndex("current_ad_show")));
			ad3.setEndtime(cursor.getString(cursor.getColumnIndex("ad_endtime")));
			
			ad3.setAd_contant_path(cursor.getString(cursor.getColumnIndex("ad_contant_path")));
			ad3.setAd_contant(cursor.getString(cursor.getColumnIndex("ad_contant")));
			ad3.setAd_contant_url(cursor.getString(cursor.getColumnIndex("ad_contant_url")));
			ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
			ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
			
			ad3.setAd_img_name(cursor.getString(cursor.getColumnIndex("ad_img_name")));
			ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
			
			adLists.add(ad3);
		}
		cursor.close();
		return adLists;
	}
	/**
	 * 查询所有广告列表
	 */
	private List<Ad3> selectAllDate() {
		Log.v("查询数据库    selectAllDate");
		// Same mapping as selectDateByPositionId but without a filter; an empty table gives an
		// empty list.
		Cursor cursor = database.query(TABLENAME, null, null, null, null, null, null);
		List<Ad3> adLists = new ArrayList<Ad3>();
		while (cursor.moveToNext()) {
			Ad3 ad3 = new Ad3();
			ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
			ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
			ad3.setShow_time(cursor.getString(cursor.getColumnIndex("show_time")));
			ad3.setShow_min_time(cursor.getString(cursor.getColumnIndex("show_min_time")));
			ad3.setCurrent_ad_show(cursor.getString(cursor.getColumnIndex("current_ad_show")));
			ad3.setEndtime(cursor.getString(cursor.getColumnIndex("ad_endtime")));
			ad3.setAd_contant_path(cursor.getString(cursor.getColumnIndex("ad_contant_path")));
			ad3.setAd_contant_url(cursor.getString(cursor.getColumnIndex("ad_contant_url")));
			ad3.setAd_contant(cursor.getString(cursor.getColumnIndex("ad_contant")));
			ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
			ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
			ad3.setAd_img_name(cursor.getString(cursor.getColumnIndex("ad_img_name")));
			ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
			adLists.add(ad3);
		}
		cursor.close();
		return adLists;
	}
	
	//得到当前要显示的广告，
	public Ad3 getCurrentShowAd(Context mcontext,String position_id,int adType) {
		Log.i("getCurrentShowAd");
		boolean fail_show = false ;
		if(failNum>FAILNUMS)
			fail_show = true ;
		Ad3 toShowAd = null;
		List<Ad3> adLists = selectDateByPositionId(position_id);
		
		// Because getCurrentShowAdInfo returns an empty Ad3 when no row matches, this is non-null
		// unless that lookup threw. A missing pointer therefore usually lands in this branch with
		// an ad_id that never matches.
		Ad3 currentAd = getCurrentShowAdInfo(position_id);
		if(currentAd!=null){//现在有已经播放的内容。
			//current ad表中存在此广告位id也只是说明广告位有广告展示过。
			//需要再从ad表中寻找在list中的位置。
			int oldposition = -1;
			for(int i=0;i<adLists.size();i++){
				Ad3 thisAd = adLists.get(i);
				if(thisAd.getAd_id().equals(currentAd.getAd_id())){
					oldposition = i ;
					break;
				}
			}
			
			// After the increment a miss (-1) becomes 0, and a hit becomes the following index.
			// With 3 ads and the last shown at index 2, the index becomes 3, which is past the
			// end, so it wraps to 0.
			if(++oldposition==-1||oldposition>adLists.size()-1){//不存在上次播放，则从头开始。
				//或者找到的为最后一条，则重置为 第一条
				oldposition =0;//下一次要播放的广告。
			}
			
			// A text ad is picked from the stored list without checking files; any other type
			// goes through the file and md5 filter, which may delete rows.
			if(adType==ADTYPETEXT){
				//判断广告是否已经过期
				
				if(adLists.size()>0){
					// fail_show is only set once failNum is above 3; entries are then visited in
					// order from oldposition, and the first whose endtime is still ahead wins.
					if(fail_show){
					for(int i = 0 ; i < adLists.size() ; i++){
						Ad3 thisAd = adLists.get(oldposition);
						// endtime is in milliseconds, compared with System.currentTimeMillis(); a
						// non-numeric endtime throws NumberFormatException here.
						if(Long.parseLong(thisAd.getEndtime())>System.currentTimeMillis()){
							toShowAd = thisAd;
							break;
						}
						oldposition++;
						if(oldposition>=adLists.size()){
							oldposition =0;
						}
					}
					}else{	//给继续顺序轮播吧
						// Below the failure threshold the next text ad is returned without
						// checking its end time.
						toShowAd = adLists.get(oldposition);
					}
				}else{
					toShowAd = null;
				}
			}else{//本地有广告可正播出的顺序显示
				// Ads failing the file or md5 check are deleted from the table along the way.
				toShowAd = filterLocalDataIfExist(mcontext, adLists,oldposition);
			}
		}else{
			Log.v("not currentAD");
			// Reached only when the current_ad3 lookup threw; the first stored ad is then used.
			if(adLists.size()!=0){
				toShowAd = adLists.get(0);
			}
		}
		if(toShowAd != null){
			Log.i("将要显示的广告路径:"+ toShowAd.getAd_img_name());
			// Recording the pick is what lets the next call advance past it.
			insertCurrentAd(toShowAd);
		}else{
			Log.w(TAG,"toShowAd is null");
			
			// When nothing can be shown, a broadcast whose action is the package name followed by
			// GETADBROADCAST is sent so another component can fetch new ads.
			Intent intent = new Intent(mcontext.getPackageName() + Ad3Service.GETADBROADCAST);
			mcontext.sendBroadcast(intent);
		}
		return toShowAd;
	}

	private void deleteLocalFile(String filePath){
		// new File(null) throws NullPointerException, so callers must pass a non-null path. A
		// failed delete is not reported.
		File f = new File(filePath);
		if(f.exists()){
			Log.i("deleteLocalFile 删除文件："+filePath);
			f.delete();
		}
	}
	
	/**
	 * 从现在的启动展示位置开始计算下一条满足文件存在且md5校验通过的数据。
	 * @param context
	 * @param adLists
	 * @param toShowPosition
	 * @return	可用的广告，没有则为null
	 */
	//过滤本地不合格数据。包括删除数据库
	private Ad3 filterLocalDataIfExist(Context context,List<Ad3> adLists,int toShowPosition){
		//开始判断本地数据情况，筛选出可用的广告。
		Log.i("filterLocalDataIfExist-1");
		// Visits each list entry at most once, starting at toShowPosition and wrapping. With 3 ads
		// and start 1 it visits 1, 2 and 0, then stops when position returns to 1.
		int position = toShowPosition;
		Ad3 toShowAd = null ;
		Log.i("filterLocalDataIfExist-2");
		for(int i= 0 ; i<adLists.size();i++){
			Log.i("filterLocalDataIfExist-3"+"  size:"+adLists.size()+"\ni="+i);
			// Deleted rows stay in adLists, so indices remain valid while rows disappear from the
			// table.
			Ad3 ad3 = adLists.get(position);
			String adLocalPath = ad3.getAd_img_name();
			File f = adLocalPath==null ? null : new File(adLocalPath);
			//文件不存在
			if(f==null||!f.exists()) {
				Log.i("filterLocalDataIfExist");
				// Ads without a local image (no image name, or no file) are removed from the table,
				// and their files deleted, before moving to the next position.
				deleteOneDate(ad3);
				position++;
				Log.i("filterLocalDataIfExist-4");
			}else{//文件存在，判断md5是否匹配
				//需要判断md5是否一致。不一致删除
				String imagemd5key = new MyMD5().getMD5ofFile(f);
				if(ad3.getImg_md5()==null||imagemd5key==null||!ad3.getImg_md5().equals(imagemd5key)){//md5不匹配
					Log.i("filterLocalDataIfExist -5");
					deleteOneDate(ad3);
					position++;
				}else{
					// At or below the threshold a verified image is enough, and the end time is
					// not checked.
					if(failNum<=FAILNUMS){
						toShowAd = ad3;
						break;
					}
					Log.i("filterLocalDataIfExist failNum>3");
					// When failNum is above 3, an ad whose endtime is still ahead of the current
					// time in milliseconds is returned; an expired one is passed over.
					if(Long.parseLong(ad3.getEndtime())>System.currentTimeMillis()){
						toShowAd = ad3;
						break;
					}
					position++;
				}
				
			}	
			Log.i("filterLocalDataIfExist -6");
			// The equality check is skipped on the step that wraps to 0. With start 0, the loop
			// ends only because all entries have been visited.
			if(position>adLists.size()-1){
				position = 0 ;
			}else if(position== toShowPosition){
				break;
			}
			Log.i("filterLocalDataIfExist -7");
			Log.i("filterLocalDataIfExist -8");
		}
			
		return toShowAd;
		
	}
}
