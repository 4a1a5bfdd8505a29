/*
 * Holds the state shared by every annotation kind. The constructor fixes the colour, bounding
 * rectangle, local id and page; owner, modification date, object type and editability are set
 * afterwards. The delete, insert and erase-candidate flags start false and change only through
 * their setters, so callers decide what they mean.
 */
package com.solmetro.valnoro.model.annotations;

import com.solmetro.valnoro.model.ColorDto;

import java.util.Date;

public abstract class AbsBaseAnnotation implements  Annotation {

    private String mObjType;
    private String mUserAddress;
    private Date mLastModifiedDate;
    private boolean isEditable;


    //info about annotation position and color
    private Rectangle mRectangle;
    private int mPageNumber;
    private ColorDto mAnnotationColor;

    /**
     * The constructor stores the given id here. getAnnotationLocalId returns it, and
     * setLocalEntityId can replace it later.
     */
    private long mLocalEntityId;
    private boolean isDelete;
    private boolean isInsert;
    private boolean isEraseCandidate;

    /**
     * Stores the four arguments as given, with no checks, so a null colour or rectangle stays null
     * until a setter replaces it.
     */
    public AbsBaseAnnotation(ColorDto colorDto, Rectangle rectangle, long entityId, int page) {
        this.mAnnotationColor = colorDto;
        this.mRectangle = rectangle;
        this.mLocalEntityId = entityId;
        this.mPageNumber = page;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }


    /**
     * Stays false until setEditable(true) is called, since the constructor never sets it.
     */
    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public String getUserAddress() {
        return mUserAddress;
    }

    public void setUserAddress(String userAddress) {
        mUserAddress = userAddress;
    }

    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

    public ColorDto getAnnotationColor() {
        return mAnnotationColor;
    }

    public void setAnnotationColor(ColorDto annotationColor) {
        mAnnotationColor = annotationColor;
    }

    public Rectangle getRectangle() {
        return mRectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        mRectangle = rectangle;
    }

    public long getAnnotationLocalId() {
        return mLocalEntityId;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean aDelete) {
        isDelete = aDelete;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public void setInsert(boolean insert) {
        isInsert = insert;
    }

    public void setLocalEntityId( long localEntityId ) {
        this.mLocalEntityId = localEntityId;
    }

    public void setPageNumber( int pageNumber ) {
        this.mPageNumber = pageNumber;
    }

    public boolean isEraseCandidate() {
        return isEraseCandidate;
    }

    public void setEraseCandidate(boolean eraseCandidate) {
        isEraseCandidate = eraseCandidate;
    }

}
