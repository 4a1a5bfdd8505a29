/*
 * Wraps the per-page annotation list, which Jackson fills through the annotated field; it has no
 * setter, and the list stays null if absent.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserAnnotationsDto extends BaseModel {

    @JsonProperty
    private List<DocumentPageAnnotationDto> documentPageAnnotations;

    public List<DocumentPageAnnotationDto> getDocumentPageAnnotations() {
        return documentPageAnnotations;
    }
}
