/*
 * Parses a payment result string by splitting it on ";" and taking the braced value of the
 * resultStatus and result keys. Both fields stay "" when the input is null or a key is missing.
 */
package cn.melbezo.pinche.utils;

/**
 * 支付宝返回串 resultStatus={9000};memo={...};result={...} 的解析
 */
public class AliPayResult {

    private String resultStatus = "";
    private String result = "";

    public AliPayResult(String raw) {
        if (raw == null) {
            return;
        }
        String[] parts = raw.split(";");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // resultStatus is tested first because it also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * key={value} 中花括号里的内容
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf keeps inner braces, so "result={a{b}}" yields "a{b}"; a segment without the
        // prefix or a closing brace yields "".
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    /**
     * 支付状态码，"9000" 为成功
     */
    public String getStaus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
