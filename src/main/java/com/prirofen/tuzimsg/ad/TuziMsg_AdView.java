/*
 * Shows a rotating banner of adverts inside a RelativeLayout and counts how often each one is
 * shown. The constructor first paints the image cached by an earlier run. A background thread then
 * uploads stored counts and posts START_GETDATA, which registers a connectivity receiver and calls
 * getAdvertList. Each worker thread reports back through the handler: a fetched list leads to
 * getAdvertContantImage, finished downloads start the first CHANGEIMAGE through startTask, and
 * each CHANGEIMAGE schedules the next one on the shared Timer. The flags
 * success_first_getadvertList and now_getdata let the receiver retry a failed fetch once the
 * network returns, and onDestroy stops the cycle.
 */
package com.prirofen.tuzimsg.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;
import com.prirofen.tuzimsg.util.StreamUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TuziMsg_AdView extends RelativeLayout {

    /**
     * Message codes for the handler; every background step reports through these, so the view work
     * in handleMessage runs on the thread that created the view.
     */
    private final static int SUCCESS_GETADVERTLIST = 1;
    private final static int SUCCESS_GETCONTANT = 2;
    private final static int CHANGEIMAGE = 3;
    private final static int START_GETADVERTLIST = 4;
    private final static int START_GETDATA = 5;
    private String plate;                                                                        //广告位
    private boolean isTest;                                                                        //是否测试
    private Context context;
    private Timer timer = new Timer();
    /**
     * Each successful fetch replaces the whole list; handler code indexes it with currentPosition
     * and currentClickPosition.
     */
    private ArrayList<advert> advertList;
    private int currentPosition = 0;                                                            //当前所显示的广告位置
    /**
     * currentPosition is the next advert to show, while currentClickPosition is the one on screen,
     * which the click lookups use.
     */
    private int currentClickPosition = 0;                                                        //当前点击的广告位置
    private SharedPreferences sp;
    /**
     * Updated by onWindowVisibilityChanged; setADImage counts a show only while this is true.
     */
    private boolean isVisible;
    private DBUtil dbUtil;


////////////////////////////////////////////////////////////////////
    //发送报文的字段

    private String phone = "";
    /**
     * Nothing in this class assigns these fields or phone, so the upload built by sendMessage
     * carries their initial empty strings.
     */
    private String soft_ver = "";
    private String sys_ver = "";
    private String sys_model = "";
    private String screen_ratio = "";
    private String inner_ip = "";
    private String outer_ip = "";
    private String gps = "";
    private String soft_runtime = "";

////////////////////////////////////////////////////////////////

    //标记第一次请求接口的时候是否成功
    private boolean success_first_getadvertList = true;
    //标记是否正在请求接口
    private boolean now_getdata = true;
    // Set by onDestroy: messages that arrive later are dropped.
    private boolean destroyed = false;

///////////////////////////////////////////////////////////

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once onDestroy has run, every queued message is dropped, which also keeps startTask
            // from scheduling on the cancelled Timer, where Timer.schedule would throw
            // IllegalStateException.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case SUCCESS_GETADVERTLIST:

                    getAdvertContantImage();
                    break;
                case SUCCESS_GETCONTANT:


                    // Image downloads have finished for the whole list; the first advert's path is
                    // saved so the next construction can show it before any network call.
                    advert a = advertList.get(0);
                    String ImagePath = a.getCacheImagePath();                                //将第一条的缓存地址放入sp
                    sp.edit().putString("ImagePath", ImagePath).commit();
                    // A zero delay makes the first CHANGEIMAGE arrive at once, which starts the
                    // rotation.
                    startTask(0);

                    break;
                case CHANGEIMAGE:
                    // The advert about to be shown is recorded before advancing, so getClickUrl
                    // and getHit_type refer to what is on screen.
                    currentClickPosition = currentPosition;
                    setADImage(currentPosition);
                    currentPosition++;
                    // Wraps to the start: with three adverts, showing index 2 leaves
                    // currentPosition at 3, which resets to 0.
                    if (currentPosition >= advertList.size()) {
                        currentPosition = 0;
                    }
                    // The wait before the next change is the shown advert's showTime. showTime
                    // must parse as an integer, or Integer.parseInt throws on the handler thread.
                    String showTime = advertList.get(currentClickPosition).getShowTime();              //得到下次显示图片的时间
                    // For example, a showTime of "5" makes the next change arrive 5000 ms later
                    // through startTask.
                    startTask(Integer.parseInt(showTime));
                    break;
                case START_GETADVERTLIST:
                    //开始请求接口
                    getAdvertList(plate);
                    break;
                case START_GETDATA:

                    //开始监听网络并请求广告列表

                    RegeditReceiver();
                    // The receiver is registered before the first fetch; now_getdata starts true,
                    // so the receiver cannot start a second fetch until this one sets it to false.
                    getAdvertList(plate);
                    break;
            }


        }
    };

    public void setADImage(int position) {
        // position must be a valid index; the image is decoded again from the cached file path on
        // every call.
        advert a = advertList.get(position);
        String path = a.getCacheImagePath();
        BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeFile(path));
        setBackgroundDrawable(d);


        if (isVisible) {                                                                            //判断是否可见,若不可见则不记录一次展现
            a.Be_show();
            // The raised show count and the unchanged click count are written back under the
            // advert's ADID.
            dbUtil.update(a.getADID(), String.valueOf(a.getShowNumber()), String.valueOf(a.getClickNumber()));
        }

    }

    /**
     * Returns null when no list has been fetched or the index is out of range; any exception is
     * printed and also yields null.
     */
    public String getClickUrl() {                                                                //当前点击的链接
        String url = null;
        advert mAdvert = null;
        try {
            if (advertList != null) {
                if (advertList.size() > currentClickPosition) {
                    mAdvert = advertList.get(currentClickPosition);
                    if (mAdvert != null) {
                        url = mAdvert.getClickUrl();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Same lookup as getClickUrl, but returns the on-screen advert's hit_type, or null.
     */
    public String getHit_type() {                                                                //当前点击的跳转类型
        String hit_type = null;
        advert mAdvert = null;
        try {
            if (advertList != null) {
                if (advertList.size() > currentClickPosition) {
                    mAdvert = advertList.get(currentClickPosition);
                    if (mAdvert != null) {
                        hit_type = mAdvert.getHit_type();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hit_type;
    }

    /**
     * plate is the advert slot that every call to getAdvertList sends.
     */
    public TuziMsg_AdView(Context context, String plate, boolean isTest) {
        super(context);
        this.context = context;
        this.isTest = isTest;
        this.plate = plate;
        dbUtil = new DBUtil(context);
        sp = context.getSharedPreferences("adView", Context.MODE_PRIVATE);
        // The default string "null" marks that no earlier run cached an image.
        String imagepath = sp.getString("ImagePath", "null");
        if (!imagepath.equals("null")) {
            BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeFile(imagepath));
            this.setBackgroundDrawable(d);
        }

        new Thread() {
            @Override
            public void run() {
                // Loads the stored rows selected by "0" and uploads them; every branch ends by
                // posting START_GETDATA, so fetching starts whether or not the upload succeeds.
                ArrayList<advert> advertList = dbUtil.select("0");

                if (advertList != null && advertList.size() != 0) {
                    String message = sendMessage(advertList);
                    if (message != null) {
                        Log.i("message!=null");
                        try {
                            JSONObject jb = new JSONObject(message);
                            String code = jb.getString("code");
                            // Rows are deleted by ADID only when the server replies with code
                            // AD100; any other code, a null reply or a JSON error keeps them for a
                            // later upload.
                            if ("AD100".equals(code)) {
                                Log.i("code=AD100");

                                for (advert a : advertList) {                                    //删除本地上传成功的数据
                                    dbUtil.delete(a.getADID());
                                }
                                handler.sendEmptyMessage(START_GETDATA);
                            } else {
                                handler.sendEmptyMessage(START_GETDATA);                        //上传服务器状态信息不成功则开始监听网络
                            }
                        } catch (Exception e) {
                            Log.e("adView json Error:" + e.toString());
                            handler.sendEmptyMessage(START_GETDATA);
                        }
                    } else {
                        handler.sendEmptyMessage(START_GETDATA);
                    }
                } else {
                    Log.i("run selcet advertList = null or size = 0");
                    handler.sendEmptyMessage(START_GETDATA);
                }
            }
        }.start();
    }


    /**
     * 定时更换广告图片
     */
    public void startTask(long delay) {
        // Each call schedules one task on the shared Timer that only posts CHANGEIMAGE, and
        // handling that message calls startTask again, so the rotation runs as a chain of one-shot
        // tasks.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(CHANGEIMAGE);
            }
        }, delay * 1000);                                //delay的单位是秒

    }

    /**
     * 获取广告列表
     */


    public void getAdvertList(String plate) {
        String channel = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the manifest meta-data key CHANNEL. It stays null if the
            // package lookup fails or the manifest has no meta-data.
            if (appInfo.metaData != null) {
                channel = appInfo.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The channel is copied into a final local so the worker thread can send it to DataUtil
        // together with plate.
        final String cl = channel;

        Log.i("getAdvertList");
        new Thread() {
            @Override
            public void run() {
                // now_getdata stays true while the fetch runs, so the connectivity receiver does
                // not start another one.
                now_getdata = true;
                try {
                    advertList = new DataUtil().getAdvertList(plate, cl);
                    if (advertList != null && advertList.size() > 0) {

                        // All stored rows are read once before the loop, and each fetched advert
                        // is merged against that snapshot.
                        ArrayList<advert> sqlAdvertList = dbUtil.selectAll();
                        for (advert a : advertList) {
                            dbUtil.insertorupdate(sqlAdvertList, a);
                        }

                        // Success clears the need to retry, and the handler goes on to download
                        // the images.
                        success_first_getadvertList = true;
                        now_getdata = false;
                        handler.sendEmptyMessage(SUCCESS_GETADVERTLIST);
                    } else {
                        //说明服务器没数据返回，或者获取数据失败

                        Log.e("服务器没返回数据");
                        // A null or empty list counts as a failure, so the next connectivity
                        // change with an available network starts a new fetch.
                        success_first_getadvertList = false;
                        now_getdata = false;

                    }
                } catch (Exception e) {
                    Log.e("Error:" + e.toString());
                    success_first_getadvertList = false;
                    now_getdata = false;
                }

            }
        }.start();
    }

    /**
     * 获取广告列表图片
     */
    public void getAdvertContantImage() {
        new Thread() {
            @Override
            public void run() {
                now_getdata = true;
                // Each advert's image is downloaded in turn and cached under its ADID; a failure
                // is printed, leaves that advert's path unchanged, and the loop goes on.
                for (advert a : advertList) {
                    String path = null;
                    try {
                        path = new ImageFileUtil(context).cacheImageFile(StreamUtil.getIOStream(a.getContentUrl()), a.getADID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (path != null) {
                        a.setCacheImagePath(path);                                            //每张图片缓存之后，把地址传入advertList中
                    }
                }
                // SUCCESS_GETCONTANT is posted even when some downloads failed.
                now_getdata = false;
                handler.sendEmptyMessage(SUCCESS_GETCONTANT);
            }
        }.start();
    }

    /**
     * 上传状态数据方法
     */
    public String sendMessage(ArrayList<advert> advertList) {
        String message = null;
        // Builds the upload body by hand as one JSON object: the nine device fields as strings,
        // then ad_info, the list serialized by DataUtil. The method returns the server's reply,
        // which the constructor parses as JSON.
        StringBuffer sb = new StringBuffer();
        String ad_info = DataUtil.getListTOJSON(advertList);

        sb.append("{");
        sb.append("\"phone\":\"" + phone + "\"" + ",");
        sb.append("\"soft_ver\":\"" + soft_ver + "\"" + ",");
        sb.append("\"sys_ver\":\"" + sys_ver + "\"" + ",");
        sb.append("\"sys_model\":\"" + sys_model + "\"" + ",");
        sb.append("\"screen_ratio\":\"" + screen_ratio + "\"" + ",");
        sb.append("\"inner_ip\":\"" + inner_ip + "\"" + ",");
        sb.append("\"outer_ip\":\"" + outer_ip + "\"" + ",");
        sb.append("\"gps\":\"" + gps + "\"" + ",");
        sb.append("\"soft_runtime\":\"" + soft_runtime + "\"" + ",");
        sb.append("\"ad_info\":" + ad_info);
        sb.append("}");

        String str = sb.toString();
        message = DataUtil.sendMessage(str);
        return message;
    }


    protected void onWindowVisibilityChanged(int visibility) {
        Log.w("onWindowVisibilityChanged");
        // Any state other than VISIBLE, such as INVISIBLE or GONE, stops show counting.
        if (visibility == VISIBLE) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        super.onWindowVisibilityChanged(visibility);

    }

    /**
     * 关闭所有广播接收器等等的方法
     */
    public void onDestroy() {
        // Setting destroyed first turns pending handler messages into no-ops before the timer and
        // receiver are stopped.
        destroyed = true;
        timer.cancel();
        unRegeditReceiver();
    }


    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {               //监听网络连接的广播

        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, and the broadcast is ignored.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isAvailable()) {
                    Log.i("success_first_getadvertList:" + success_first_getadvertList + "\n"
                            + "now_getdata:" + now_getdata);
                    // Retries only after a failed fetch and while no request is running;
                    // START_GETADVERTLIST sends the fetch back through the handler.
                    if (!success_first_getadvertList && !now_getdata) {
                        Log.w("have net");
                        handler.sendEmptyMessage(START_GETADVERTLIST);
                    }
                } else {
                    Log.w("not net");
                }
            }

        }
    };

    public void RegeditReceiver() {                                                                 //开始监听网络连接的广播
        IntentFilter filter = new IntentFilter();
        // This is the action string that ConnectivityManager.CONNECTIVITY_ACTION names.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        context.registerReceiver(connectionReceiver, filter);
    }

    public void unRegeditReceiver() {                                                                 //取消监听网络连接的广播
        try {
            // The catch also makes a second onDestroy call harmless, because the receiver is
            // already unregistered by then.
            context.unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            // not registered yet: destroyed before the start message was handled
        }
    }
}
