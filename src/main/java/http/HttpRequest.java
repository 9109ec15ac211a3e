/*
 * Holds one URL in an immutable request: set url on HttpRequestBuilder, then build() copies it
 * into a new HttpRequest.
 */
package http;

/** A GET request for HttpClient. */
public final class HttpRequest {
    public final String url;

    HttpRequest(HttpRequestBuilder builder) {
        url = builder.url;
    }

    public static final class HttpRequestBuilder {
        public String url;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
