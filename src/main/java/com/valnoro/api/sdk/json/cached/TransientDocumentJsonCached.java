/*
 * Adds a package-private getter that returns the lookup's path value as a String.
 */
package com.valnoro.api.sdk.json.cached;

public class TransientDocumentJsonCached extends DocumentJsonCached {
    String getPath() {
        return (String) getFromMapAndUpdateAttribute();
    }
}
