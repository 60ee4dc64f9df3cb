package com.prirofen.tuzimsg.ad2;

import java.util.ArrayList;

/**
 * One ad as the server hands it out: its id, its type, what it shows (an image URL, video URLs or
 * a text) and what a click does.
 */
public class Advert2 {

	private String id;
	private String type;
	private ArrayList<String> clist = new ArrayList<String>();
	private Advert2_Click ca = new Advert2_Click();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getClist() {
		return clist;
	}

	public void addCList(String content) {
		clist.add(content);
	}

	/**
	 * This returns the live click object, not a copy.
	 */
	public Advert2_Click getCa() {
		return ca;
	}

	/**
	 * This replaces the action, while addCaContent appends, so parsing one ad twice doubles its
	 * content.
	 */
	public void addCaAction(String action) {
		ca.action = action;
	}

	public void addCaContent(String content) {
		ca.content.add(content);
	}
}
