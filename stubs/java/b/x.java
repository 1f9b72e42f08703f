// Stand-in for okhttp3.Request and its Builder under their shrunk names, written from the app's callers (NetworkTask);
// hands on to OkHttp.
package b;

import okhttp3.Request;

public final class x {
    final Request request;

    private x(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url(String) */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** header(String, String) */
        public a_2 b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** post(RequestBody) */
        public a_2 a(y body) {
            builder.post(body.body);
            return this;
        }

        /** build() */
        public x a() {
            return new x(builder.build());
        }
    }
}
