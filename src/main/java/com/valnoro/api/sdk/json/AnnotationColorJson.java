/*
 * Holds an annotation colour as three separate red, green and blue components, extending the
 * shared annotation field base.
 */
package com.valnoro.api.sdk.json;

public class AnnotationColorJson extends AnnotationFieldBaseJson {

    /**
     * Boxed Float components are null until set, and the setters store any value without checking
     * its range.
     */
    private Float red;
    private Float blue;
    private Float green;

    public Float getRed() {
        return red;
    }

    public void setRed(Float red) {
        this.red = red;
    }

    public Float getBlue() {
        return blue;
    }

    public void setBlue(Float blue) {
        this.blue = blue;
    }

    public Float getGreen() {
        return green;
    }

    public void setGreen(Float green) {
        this.green = green;
    }
}
