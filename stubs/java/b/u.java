// Stand-in for okhttp3.OkHttpClient and its Builder under their shrunk names, written from the app's callers
// (NetworkTask); hands on to OkHttp.
package b;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class u {
    private final OkHttpClient client;

    private u(OkHttpClient client) {
        this.client = client;
    }

    /** newCall(Request) */
    public e a(x request) {
        return new e(client.newCall(request.request));
    }

    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** build() */
        public u a() {
            return new u(builder.build());
        }
    }
}
