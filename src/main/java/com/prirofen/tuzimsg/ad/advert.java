/*
 * Holds one advert's data: its slot, ID, content and click URLs, click type, show time as text,
 * local cached image path, and show and click counters. Be_show and Be_click each add one to their
 * counter, which starts at zero, and the setters let stored counts be restored. Four string
 * constants name content kinds.
 */
package com.prirofen.tuzimsg.ad;

public class advert {

    private String plateID; //所属广告位
    private String hit_type;  //点击跳转类型
    private String ADID;                //广告唯一id
    private String contentType;        //内容类型
    private String contentUrl;        //内容地址
    private String clickUrl;        //点击地址
    /**
     * Kept as a string; the banner parses it as whole seconds between image changes, so it must
     * hold an integer.
     */
    private String showTime;        //展示时间
    /**
     * Null until this advert's image has been downloaded and cached.
     */
    private String cacheImagePath;    //缓存的图片地址
    private int showNumber = 0;        //展现次数，初始为0
    private int clickNumber = 0;    //点击次数，初始为0

    protected boolean isvisible;    //是否可见

    public static final String PICTURE = "picture";

    public static final String VIDEO = "video";

    public static final String FLASH = "flash";

    public static final String WEB = "web";

    /**
     * The banner calls this each time the advert is shown while its window is visible, then stores
     * the new count by ADID.
     */
    public void Be_show() {
        showNumber++;
    }

    public void Be_click() {
        clickNumber++;
    }

    public String getHit_type() {
        return hit_type;
    }

    public void setHit_type(String hit_type) {
        this.hit_type = hit_type;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPlateID() {
        return plateID;
    }

    public void setPlateID(String plateID) {
        this.plateID = plateID;
    }


    public String getADID() {
        return ADID;
    }

    public void setADID(String aDID) {
        ADID = aDID;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getCacheImagePath() {
        return cacheImagePath;
    }

    public void setCacheImagePath(String cacheImagePath) {
        this.cacheImagePath = cacheImagePath;
    }

    public int getShowNumber() {
        return showNumber;
    }

    /**
     * Lets a count read back from storage replace the default of zero.
     */
    public void setShowNumber(int showNumber) {
        this.showNumber = showNumber;
    }

    public int getClickNumber() {
        return clickNumber;
    }

    public void setClickNumber(int clickNumber) {
        this.clickNumber = clickNumber;
    }

    public boolean isIsvisible() {
        return isvisible;
    }

    public void setIsvisible(boolean isvisible) {
        this.isvisible = isvisible;
    }
}
