/*
 * Minimal HTTP GET client that chains builder, call, response and body on top of
 * HttpURLConnection. fetch builds a client with the default 10-second timeout, wraps the address
 * in a request, runs it and returns the whole answer decoded as UTF-8. Each Call opens its own
 * connection and disconnects after reading.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * A small HTTP client over HttpURLConnection, so the JVM's and the system's proxy settings apply.
 */
public final class HttpClient {
    public final int timeoutMillis;

    public HttpClient(HttpClientBuilder builder) {
        // The timeout is converted to milliseconds once: the default 10000 in MILLISECONDS stays
        // 10000. The int cast overflows for timeouts longer than about 24.8 days.
        timeoutMillis = (int) builder.timeUnit.toMillis(builder.timeout);
    }

    /** GETs the address with the default settings and returns the answer's text. */
    public static String fetch(String url) throws IOException {
        return new HttpClient(new HttpClientBuilder()).newCall(new HttpRequest.HttpRequestBuilder().url(url).build()).execute().body.string();
    }

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    public static final class HttpClientBuilder {
        public long timeout = 10000;
        public TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        /**
         * Only the unit has a setter, so with timeout left at 10000, switching to SECONDS means
         * 10000 seconds.
         */
        public HttpClientBuilder setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }
    }

    /**
     * An inner class, so each call reads its owning client's timeoutMillis.
     */
    public final class Call {
        public final HttpRequest request;

        Call(HttpRequest request) {
            this.request = request;
        }

        /** Runs the GET; an error status throws, as HttpURLConnection does. */
        public Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Connecting and each read wait up to timeoutMillis separately, so a slow answer can
            // take longer than that in total.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The body is fully buffered before decoding, so a multibyte character split
                // across two reads still decodes correctly.
                return new Response(new ResponseBody(out.toString("UTF-8")));
            } finally {
                // disconnect runs after the stream is closed, even when reading throws.
                connection.disconnect();
            }
        }
    }

    public static final class Response {
        public final ResponseBody body;

        Response(ResponseBody body) {
            this.body = body;
        }
    }

    public static final class ResponseBody {
        private final String text;

        ResponseBody(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
