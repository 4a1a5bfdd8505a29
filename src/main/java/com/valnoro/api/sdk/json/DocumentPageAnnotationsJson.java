/*
 * Groups one page's annotations: the page number plus two lists, one of DocumentAnnotationJson and
 * one of DocumentPlainAnnotationJson carrying annotation text. The two lists are set separately,
 * and nothing here keeps their sizes or order matched.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DocumentPageAnnotationsJson extends BaseJson {

    /**
     * Boxed, so it is null when the page number is absent.
     */
    private Integer annotationsPageNo;
    private List<DocumentAnnotationJson> pageAnnotations;
    private List<DocumentPlainAnnotationJson> pagePlainAnnotations;

    public Integer getAnnotationsPageNo() {
        return annotationsPageNo;
    }

    public void setAnnotationsPageNo(Integer annotationsPageNo) {
        this.annotationsPageNo = annotationsPageNo;
    }

    public List<DocumentAnnotationJson> getPageAnnotations() {
        return pageAnnotations;
    }

    public void setPageAnnotations(List<DocumentAnnotationJson> pageAnnotations) {
        this.pageAnnotations = pageAnnotations;
    }

    public List<DocumentPlainAnnotationJson> getPagePlainAnnotations() {
        return pagePlainAnnotations;
    }

    public void setPagePlainAnnotations(List<DocumentPlainAnnotationJson> pagePlainAnnotations) {
        this.pagePlainAnnotations = pagePlainAnnotations;
    }
}
