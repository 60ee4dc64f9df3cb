package com.prirofen.tuzimsg.ad2;

/**
 * A slot's child view, which stops reporting while its slot is stopped.
 */
public interface Interface_View_Advert2 {
	/**
	 * Pass true while the slot is stopped and false when reporting should resume.
	 */
	void setIsStop(boolean is);
}
