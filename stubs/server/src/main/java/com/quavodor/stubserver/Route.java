package com.quavodor.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One endpoint: a method, a path spec ("/userapi/v3/users/{uid}", a {name} matches one segment) and
 * optional query conditions written after '?' in the spec ("op_code=validate_pincode" must have that
 * value, "entity" must be present).
 */
final class Route {

    interface Action {
        Reply handle(Request request) throws Exception;
    }

    final String method;
    final String spec;
    final Action action;
    private final Pattern pattern;
    private final List<String> varNames = new ArrayList<>();
    private final Map<String, String> queryConditions = new LinkedHashMap<>();
    /**
     * Literal segments weigh more than query conditions; the most specific matching route wins.
     */
    final int specificity;

    Route(String method, String spec, Action action) {
        this.method = method;
        this.spec = spec;
        this.action = action;
        int q = spec.indexOf('?');
        String pathSpec = Request.normalise(q < 0 ? spec : spec.substring(0, q));
        if (q >= 0) {
            for (String pair : spec.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                queryConditions.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? null : pair.substring(eq + 1));
            }
        }
        StringBuilder regex = new StringBuilder();
        int literals = 0;
        for (String segment : pathSpec.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            regex.append('/');
            if (segment.startsWith("{") && segment.endsWith("}")) {
                varNames.add(segment.substring(1, segment.length() - 1));
                regex.append("([^/]+)");
            } else {
                literals++;
                regex.append(Pattern.quote(segment));
            }
        }
        pattern = Pattern.compile(regex.length() == 0 ? "/" : regex.toString());
        specificity = literals * 100 + queryConditions.size();
    }

    boolean pathMatches(String path) {
        return pattern.matcher(path).matches();
    }

    /**
     * The captured path variables when path and query conditions match, else null.
     */
    Map<String, String> match(Request request) {
        Matcher m = pattern.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        for (Map.Entry<String, String> c : queryConditions.entrySet()) {
            String value = request.query(c.getKey());
            if (value == null || (c.getValue() != null && !c.getValue().equals(value))) {
                return null;
            }
        }
        if (varNames.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < varNames.size(); i++) {
            vars.put(varNames.get(i), m.group(i + 1));
        }
        return vars;
    }
}
