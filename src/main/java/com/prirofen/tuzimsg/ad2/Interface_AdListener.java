package com.prirofen.tuzimsg.ad2;

/**
 * Told by a child view when its content has loaded (true) or failed (false).
 */
public interface Interface_AdListener {
	void setContentOver(boolean bool);
}
