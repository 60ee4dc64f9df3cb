/*
 * Plain holder for one ad record, with every field kept as a String behind getters and setters.
 * The image views in this package read show_time and show_min_time with Integer.parseInt as whole
 * seconds, and pass ad_img_name to BitmapFactory.decodeFile as a file path. The text view shows
 * ad_contant.
 */
package com.prirofen.tuzimsg.ad3;

import com.prirofen.tuzimsg.util.Log;

public class Ad3 {
	
	private String position_id;//广告位置ID
	private String ad_id;//广告id
	private String type;// 广告类型
	/**
	 * Read as whole seconds by the image views: "10" becomes a 10000 ms timer, and null or
	 * non-numeric text makes Integer.parseInt throw NumberFormatException there.
	 */
	private String show_time;//最大展示时间
	private String show_min_time;//最小展示时间
	private String img_md5;//图片md5
	private String endtime;//广告结束时间
	private String ad_contant;//广告内容

	
	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getImg_md5() {
		return img_md5;
	}

	public void setImg_md5(String img_md5) {
		this.img_md5 = img_md5;
	}

	public String getShow_min_time() {
		return show_min_time;
	}

	public void setShow_min_time(String show_min_time) {
		this.show_min_time = show_min_time;
	}

	public String getAd_contant() {
		return ad_contant;
	}

	public void setAd_contant(String ad_contant) {
		this.ad_contant = ad_contant;
	}

	@Override
	public String toString() {
		// Logs id, position and type, then returns the default Object string, so the log line is
		// the only place these fields appear.
		Log.i("--adid:"+getAd_id()+"--positionID:"+getPosition_id()+"--type:"+getType());
		return super.toString();
	}

	/**
	 * Local path of the image file, passed straight to BitmapFactory.decodeFile, which returns
	 * null when the file is missing or cannot be decoded.
	 */
	private String ad_img_name;
	private String md5;
	private String current_ad_show;

	public String getAd_img_name() {
		return ad_img_name;
	}

	public void setAd_img_name(String ad_img_name) {
		this.ad_img_name = ad_img_name;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getCurrent_ad_show() {
		return current_ad_show;
	}

	public void setCurrent_ad_show(String current_ad_show) {
		this.current_ad_show = current_ad_show;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAd_contant_path() {
		return ad_contant_path;
	}

	public void setAd_contant_path(String ad_contant_path) {
		this.ad_contant_path = ad_contant_path;
	}

	public String getAd_contant_url() {
		return ad_contant_url;
	}

	public void setAd_contant_url(String ad_contant_url) {
		this.ad_contant_url = ad_contant_url;
	}

	private String ad_contant_url;// 图片广告的图片地址
	private String ad_contant_path;// 图片广告的本地地址

	public String getPosition_id() {
		return position_id;
	}

	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getShow_time() {
		return show_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}

}
