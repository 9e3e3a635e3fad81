package com.quavodor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as the handlers see it: method, path (trailing slash dropped), decoded query and form
 * fields (url-encoded or multipart), the files of a multipart body, the JSON body, cookies and the
 * path variables the matching route captured.
 */
final class Request {

    final String method;
    final String path;
    final String rawQuery;
    final String host;
    final String remoteAddress;
    final String body;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final Map<String, String> cookies;
    private final Headers headers;
    private Map<String, String> pathVars = Collections.emptyMap();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        path = normalise(decode(rawPath == null ? "/" : rawPath));
        rawQuery = exchange.getRequestURI().getRawQuery();
        query = parseFields(rawQuery);
        host = exchange.getRequestHeaders().getFirst("Host");
        remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        byte[] bytes = readAll(exchange.getRequestBody());
        body = new String(bytes, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form = parseFields(body);
        } else if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            form = new LinkedHashMap<>();
            parseMultipart(bytes, contentType);
        } else {
            form = Collections.emptyMap();
        }
        cookies = parseCookies(exchange.getRequestHeaders().get("Cookie"));
        headers = exchange.getRequestHeaders();
    }

    /**
     * First value of a request header (names ignore case), or null.
     */
    String header(String name) {
        return headers.getFirst(name);
    }

    /**
     * First value of a query parameter, or null.
     */
    String query(String name) {
        return first(query, name);
    }

    /**
     * First value of a form field, or null.
     */
    String form(String name) {
        return first(form, name);
    }

    /**
     * A file part of a multipart/form-data body by its field name, or null.
     */
    Part file(String name) {
        return files.get(name);
    }

    /**
     * All form fields in the order sent (first value of each).
     */
    Map<String, String> formFields() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : form.entrySet()) {
            out.put(e.getKey(), e.getValue().get(0));
        }
        return out;
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    JsonObject json() {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Cookie value by name, the name matched ignoring case (the app does the same for MNATION).
     */
    String cookie(String name) {
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    String pathVar(String name) {
        return pathVars.get(name);
    }

    void setPathVars(Map<String, String> vars) {
        pathVars = vars;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String normalise(String path) {
        String p = path.isEmpty() ? "/" : path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * a=1&b[c]=2 form; keys and values are percent-decoded ('+' = space), brackets may come literal or
     * encoded.
     */
    static Map<String, List<String>> parseFields(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = out.get(key);
            if (values == null) {
                values = new ArrayList<>();
                out.put(key, values);
            }
            values.add(value);
        }
        return out;
    }

    private static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> out = new HashMap<>();
        if (headers == null) {
            return out;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    out.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * One file of a multipart/form-data body.
     */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * Text parts become form fields, parts with a filename become files.
     */
    private void parseMultipart(byte[] bytes, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(bytes, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < bytes.length && bytes[headersStart] == '-' && bytes[headersStart + 1] == '-') {
                return;
            }
            headersStart += 2;
            int headersEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(bytes, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(bytes, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(bytes, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    String partType = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            partType = line.substring("content-type:".length()).trim();
                        }
                    }
                    files.put(name, new Part(fileName, partType, content));
                } else {
                    List<String> values = form.get(name);
                    if (values == null) {
                        values = new ArrayList<>();
                        form.put(name, values);
                    }
                    values.add(new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    /**
     * Only quoted parameter values are matched, though Content-Disposition also allows a bare
     * token. So a part whose name is unquoted is skipped as nameless, and a part whose filename
     * alone is unquoted becomes a text form field instead of a file.
     */
    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
