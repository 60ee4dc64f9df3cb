package com.prirofen.tuzimsg.ad2;

import java.util.ArrayList;

/**
 * What a click on an ad does: the action and its content strings.
 */
public class Advert2_Click {

	String action;
	final ArrayList<String> content = new ArrayList<String>();

	public String getAction() {
		return action;
	}

	public ArrayList<String> getContent() {
		return content;
	}

	/**
	 * A new array is made on each call, so changing it leaves the list untouched.
	 */
	public String[] getContentstr() {
		return content.toArray(new String[content.size()]);
	}
}
