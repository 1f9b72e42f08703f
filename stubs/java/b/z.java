// Stand-in for okhttp3.Response under a shrunk name, written from the app's callers (NetworkTask); hands on to OkHttp.
package b;

import okhttp3.Response;

public final class z {
    private final Response response;

    z(Response response) {
        this.response = response;
    }

    /** body() */
    public aa e() {
        return new aa(response.body());
    }
}
