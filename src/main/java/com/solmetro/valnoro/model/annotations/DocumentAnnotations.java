/*
 * Wraps a map from integer keys to lists of Annotation. getPageAnnotations returns the very map
 * given to the constructor, so edits to it are shared.
 */
package com.solmetro.valnoro.model.annotations;

import java.util.List;
import java.util.Map;

public class DocumentAnnotations {
    Map<Integer, List<Annotation>> pageAnnotations;

    public DocumentAnnotations(Map<Integer, List<Annotation>> pageAnnotations) {
        this.pageAnnotations = pageAnnotations;
    }

    public Map<Integer, List<Annotation>> getPageAnnotations() {
        return pageAnnotations;
    }
}
