/*
 * Stand-in for the app's backend, which can't be had: one API request of the stub server (its decoded
 * parameters and the logged-in customer) with the parameter checks the handlers share.
 */
package stubserver;

import java.util.Map;

final class Req {

    final String endpoint;
    final Map<String, String> params;
    final String token;
    /** The caller, or null on a public endpoint called without a valid token. */
    Model.Customer me;

    Req(String endpoint, Map<String, String> params) {
        this.endpoint = endpoint;
        this.params = params;
        this.token = s("token");
    }

    /** The trimmed value, "" when absent. */
    String s(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    String need(String key) {
        String v = s(key);
        if (v.length() == 0) {
            throw new ApiError(3, "缺少参数" + key);
        }
        return v;
    }

    double num(String key) {
        try {
            double v = Double.parseDouble(need(key));
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                throw new NumberFormatException();
            }
            return v;
        } catch (NumberFormatException e) {
            throw new ApiError(3, "参数" + key + "格式不正确");
        }
    }

    int integer(String key, int def) {
        return s(key).length() == 0 ? def : (int) num(key);
    }

    /** A time of day "HH:mm" or "HH:mm:ss", returned as "HH:mm:ss". */
    String time(String key) {
        String v = need(key);
        if (!v.matches("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?")) {
            throw new ApiError(3, "参数" + key + "时间格式不正确");
        }
        if (v.indexOf(':') == 1) {
            v = "0" + v;
        }
        return v.length() == 5 ? v + ":00" : v;
    }

    int start() {
        return Math.max(0, integer("startIndex", 0));
    }

    int size() {
        int n = integer("pageSize", 10);
        return n > 0 ? n : 10;
    }

    /** An error reply: {"code":code,"message":message,"data":{}}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
