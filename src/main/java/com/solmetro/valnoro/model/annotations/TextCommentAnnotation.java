/*
 * Text comment annotation: the base state plus a text string that starts empty rather than null.
 * setText replaces it with any value, including null.
 */
package com.solmetro.valnoro.model.annotations;

import com.solmetro.valnoro.model.ColorDto;

public class TextCommentAnnotation extends AbsBaseAnnotation {

    private String mText = "";

    public TextCommentAnnotation(ColorDto colorDto, Rectangle rectangle, long id, int page) {
        super(colorDto, rectangle, id, page);
    }


    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
