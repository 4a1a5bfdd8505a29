// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.entity;

import org.apache.http.entity.ContentProducer;

public class EntityTemplate extends org.apache.http.entity.EntityTemplate {
    public EntityTemplate(ContentProducer producer) {
        super(producer);
    }
}
