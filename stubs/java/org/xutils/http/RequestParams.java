// Stand-in for xUtils3's RequestParams: a URL plus the parameters x.http() sends (query for GET, form or
// multipart body for POST).
package org.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One parameter; contentType and fileName are set for a stream or file part. */
    public static class Param {
        public final String name;
        public final Object value;
        public final String contentType;
        public final String fileName;

        Param(String name, Object value, String contentType, String fileName) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
        }

        public boolean isFile() {
            return value instanceof java.io.InputStream || value instanceof java.io.File;
        }
    }

    private final String uri;
    private final List<Param> params = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public List<Param> getParams() {
        return params;
    }

    public void addParameter(String name, Object value) {
        if (value == null) return; // xUtils3 leaves out parameters without a value
        params.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        params.add(new Param(name, value, contentType, fileName));
    }
}
