// Stand-in for okhttp3.ResponseBody under a shrunk name, written from the app's callers (NetworkTask); hands on to OkHttp.
package b;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class aa {
    private final ResponseBody body;

    aa(ResponseBody body) {
        this.body = body;
    }

    /** string(); reads the whole body and closes it */
    public String d() throws IOException {
        return body.string();
    }
}
