package com.prirofen.tuzimsg.ad2;

/**
 * The image child's view of an ad: its id, the one image URL it shows and its click (the type
 * is not kept).
 */
public class Advert2_Image {

	private final String id;
	private final String content;
	private final Advert2_Click ca;

	/**
	 * type is accepted and dropped; ca is kept as given, not copied.
	 */
	public Advert2_Image(String id, String type, String content, Advert2_Click ca) {
		this.id = id;
		this.content = content;
		this.ca = ca;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Advert2_Click getCa() {
		return ca;
	}
}
