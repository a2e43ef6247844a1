package it.htg.htghub.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 URL encoding of request parameters. Both methods never throw and never return null: null
 * gives "", a value that cannot be converted comes back as it is.
 */
public class EncodingUtils {
    private static final String TAG = EncodingUtils.class.getSimpleName();
    private static final String UTF_8 = "UTF-8";

    /**
     * Example: "A B§C" gives "A+B%C2%A7C".
     */
    public static String safeEncode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            DLog.e(TAG, "safeEncode " + e.getMessage());
            return value;
        }
    }

    /**
     * Inverse of safeEncode. A malformed escape such as "100%" is returned unchanged.
     */
    public static String safeDecode(String value) {
        if (value == null) return "";
        try {
            return URLDecoder.decode(value, UTF_8);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            DLog.e(TAG, "safeDecode " + e.getMessage());
            return value;
        }
    }
}
