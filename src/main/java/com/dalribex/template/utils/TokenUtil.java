/*
 * Builds a request signature from a path and parameters that does not depend on the map's
 * iteration order.
 */
package com.dalribex.template.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class TokenUtil {

    /** The request's signature: MD5 of the path and the parameters, sorted by name, as hex. */
    public static String getToken(String path, Map<String, String> params) {
        StringBuilder text = new StringBuilder(path);
        // TreeMap sorts by key, so path /x with {b=2, a=1} gives the text /x&a=1&b=2 whatever the
        // map's order; a null key throws here.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
