package com.solmetro.valnoro.model;

import java.io.Serializable;

/**
 * One point of a stroke or line annotation in page coordinates (whole units; the annotation JSON's
 * decimals are cut to them), with the server's object type name.
 */
public class PointDto extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;
	private int y;
	private String objType;

	public int getX() {
		return x;
	}

	public void setX(float x) {
		this.x = (int) x;
	}

	public int getY() {
		return y;
	}

	public void setY(float y) {
		this.y = (int) y;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}
}
