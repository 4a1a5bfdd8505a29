package com.solmetro.valnoro.model;

import java.io.Serializable;

/**
 * An annotation colour: red, green and blue as floats (0..1), plus the server's object type name.
 */
public class ColorDto extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private float red;
	private float green;
	private float blue;
	private String objType;

	public float getRed() {
		return red;
	}

	public void setRed(float red) {
		this.red = red;
	}

	public float getGreen() {
		return green;
	}

	public void setGreen(float green) {
		this.green = green;
	}

	public float getBlue() {
		return blue;
	}

	public void setBlue(float blue) {
		this.blue = blue;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	// The annotation colour tables (AnnotationUtils, AnnotationColor) find a colour by equals:
	// two colours are the same when their channels are.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColorDto)) {
			return false;
		}
		ColorDto c = (ColorDto) o;
		return Float.compare(red, c.red) == 0 && Float.compare(green, c.green) == 0 && Float.compare(blue, c.blue) == 0;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(red, green, blue);
	}
}
