// Stand-in for okhttp3.RequestBody under its shrunk name, written from the app's callers (NetworkTask); hands on to OkHttp.
package b;

import okhttp3.RequestBody;

public final class y {
    final RequestBody body;

    private y(RequestBody body) {
        this.body = body;
    }

    /** RequestBody.create(MediaType, String) */
    public static y a(t contentType, String content) {
        return new y(RequestBody.create(contentType.mediaType, content));
    }
}
