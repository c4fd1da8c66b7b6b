// Stand-in for xUtils3's org.xutils.http.RequestParams: the URL and body of a POST.
package org.xutils.http;

/**
 * Holds only a URI and a raw body, unlike xUtils3's much fuller RequestParams.
 */
public class RequestParams {
    private String uri;
    private boolean asJsonContent;
    private String bodyContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }
}
