/*
 * Holds one watermark's settings: up to four text lines, plus position, vertical offset, colour,
 * opacity and font size. The lines are addressed by a 1-based index through getLine and setLine.
 * lineCount takes the highest line that is set, not the number of lines filled.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class WatermarkItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 6557651821027954920L;
    /**
     * The only colours a watermark can carry; WatermarkList maps tag text onto these names.
     */
    public static enum WatermarkColor { GRAY, WHITE, BLACK, RED, BLUE;  };

    /**
     * All four lines start null; a line counts as present once it is non-null, even if it is
     * empty.
     */
    private String line1 = null;
    private String line2 = null;
    private String line3 = null;
    private String line4 = null;
    private String position;
    private Integer verticalOffset;
    private WatermarkColor color;
    private Float opacity;
    private Integer fontSize;

    /**
     * Checks from line4 downward. With line1 and line3 set and line2 null, the result is 3, and
     * the gap at line2 is still counted.
     */
    public int lineCount() {
        if (line4 != null) {
            return 4;
        } else if (line3 != null) {
            return 3;
        } else if (line2 != null) {
            return 2;
        } else if (line1 != null) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * An index below 1 or above lineCount gives "" rather than null. An index inside the range can
     * still give null for a gap: in the example above, getLine(2) returns null.
     */
    public String getLine(int n) {
        if (n<1 || n>lineCount()) {
            return "";
        }
        String text = "";
        if (n ==1 ) {
            text = line1;
        }
        if (n ==2 ) {
            text = line2;
        }
        if (n ==3 ) {
            text = line3;
        }
        if (n ==4 ) {
            text = line4;
        }
        return text;
    }

    /**
     * An index outside 1 to 4 is silently ignored. Setting the highest line to null lowers
     * lineCount.
     */
    public void setLine(int n, String text) {
        if (n ==1 ) {
            line1 = text;
        }
        if (n ==2 ) {
            line2 = text;
        }
        if (n ==3 ) {
            line3 = text;
        }
        if (n ==4 ) {
            line4 = text;
        }
    }

    public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }

    public Integer getVerticalOffset() {
        return verticalOffset;
    }
    public void setVerticalOffset(Integer verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public WatermarkColor getColor() {
        return color;
    }
    public void setColor(WatermarkColor color) {
        this.color = color;
    }

    public Float getOpacity() {
        return opacity;
    }
    public void setOpacity(Float opacity) {
        this.opacity = opacity;
    }

    public Integer getFontSize() {
        return fontSize;
    }
    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
}
