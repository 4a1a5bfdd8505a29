// Stand-in of a hidden class of older Android platforms (not in the SDK that is built against): a
// multipart request body that the app only carries along with a request.
package com.android.internal.http.multipart;

public class MultipartEntity {
}
