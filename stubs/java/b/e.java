// Stand-in for okhttp3.Call under a shrunk name, written from the app's callers (NetworkTask); hands on to OkHttp.
package b;

import java.io.IOException;

import okhttp3.Call;

public final class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** execute() */
    public z a() throws IOException {
        return new z(call.execute());
    }
}
