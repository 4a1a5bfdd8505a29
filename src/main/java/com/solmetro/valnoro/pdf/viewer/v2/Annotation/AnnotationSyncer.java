/*
 * Empty class with only a no-argument constructor, holding no state.
 */
package com.solmetro.valnoro.pdf.viewer.v2.Annotation;

public class AnnotationSyncer {

    public AnnotationSyncer() {

    }
}
