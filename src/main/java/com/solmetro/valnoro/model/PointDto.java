package com.solmetro.valnoro.model;

import java.io.Serializable;

/**
 * One point of a stroke or line annotation in page coordinates (whole units), with the server's
 * object type name.
 */
public class PointDto extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;
	private int y;
	private String objType;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}
}
