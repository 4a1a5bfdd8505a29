/*
 * Turns watermark DOM elements into WatermarkItem objects and collects them in the order they are
 * added. Each setting is read from the first descendant tag of that name. Missing numeric tags
 * become 0, and missing text tags stay null.
 */
package com.solmetro.valnoro.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class WatermarkList extends BaseModel {

    /**
     * Kept in insertion order; getItems returns this list itself, not a copy.
     */
    List<WatermarkItem> items = new ArrayList<WatermarkItem>();

    public void addWaterMark(Element wmElement) {
        WatermarkItem wm = new WatermarkItem();
        // The color tag must be present and must hold an exact constant name such as RED. A
        // missing tag gives valueOf(null), which throws; unknown text throws
        // IllegalArgumentException.
        wm.setColor(WatermarkItem.WatermarkColor.valueOf(getValue("color", wmElement)));
        wm.setFontSize(getIntValue("fontSize", wmElement));
        wm.setLine(1, getValue("line1", wmElement));
        wm.setLine(2, getValue("line2", wmElement));
        wm.setLine(3, getValue("line3", wmElement));
        wm.setLine(4, getValue("line4", wmElement));
        wm.setOpacity(getFloatValue("opacity", wmElement));
        wm.setPosition(getValue("position", wmElement));
        items.add(wm);
    }

    public List<WatermarkItem> getItems() {
        return items;
    }

    /**
     * A missing tag gives 0f; text that is not a number throws NumberFormatException.
     */
    private float getFloatValue(String tagName, Element wmElement) {
        String str = getValue(tagName, wmElement);
        if (str == null) {
            return 0;
        }
        return Float.parseFloat(str);
    }

    private int getIntValue(String tagName, Element wmElement) {
        String str = getValue(tagName, wmElement);
        if (str == null) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    /**
     * getElementsByTagName searches descendants at any depth and takes the first match. The value
     * is that element's first child node, so a tag that is present must contain text.
     */
    private String getValue(String tagName, Element wmElement) {
        if (wmElement.getElementsByTagName(tagName).getLength() == 0) {
            return null;
        } else {
            return wmElement.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
        }
    }

}
