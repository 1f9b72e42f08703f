// Stand-in for okhttp3.MediaType under its shrunk name, written from the app's callers (NetworkTask); hands on to OkHttp.
package b;

import okhttp3.MediaType;

public final class t {
    final MediaType mediaType;

    private t(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** MediaType.parse */
    public static t a(String string) {
        return new t(MediaType.parse(string));
    }
}
