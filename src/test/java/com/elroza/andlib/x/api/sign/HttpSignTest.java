/*
 * Checks HttpSign: sorting then signing gives the same digest as signing the same pairs in another
 * order, a changed value or key gives a different one, and the digest equals a hand-built MD5 of
 * the sorted non-empty pairs joined with & and ending in key=.
 */
package com.elroza.andlib.x.api.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpSignTest {

    /**
     * Builds a map from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> params(Object... kv) {
        // LinkedHashMap keeps the given order, so each call controls the iteration order the
        // signer sees.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void sameParamsInAnyOrderSignAlikeAndAChangedValueDoesNot() {
        String sign = HttpSign.sign(HttpSign.sort(params("timeStamp", "1700000000000", "clientType", "2", "phone", "0812")), "k");
        assertEquals(sign, HttpSign.sign(params("phone", "0812", "clientType", "2", "timeStamp", "1700000000000"), "k"));
        assertNotEquals(sign, HttpSign.sign(params("phone", "0813", "clientType", "2", "timeStamp", "1700000000000"), "k"));
        assertNotEquals(sign, HttpSign.sign(params("phone", "0812", "clientType", "2", "timeStamp", "1700000000000"), "other"));
    }

    @Test
    public void signIsMd5OfSortedNonEmptyPairsAndKey() throws Exception {
        // HashMap drops the insertion order; the empty string under "empty" and the null under
        // "none" are expected to be left out of the signed text.
        Map<String, Object> p = new HashMap<>(params("b", 2, "a", "x y", "empty", "", "none", null));
        // Expected signed text for p: a before b by key, the integer 2 written as 2, the space
        // kept unencoded, then key=secret.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a=x y&b=2&key=secret".getBytes(StandardCharsets.UTF_8));
        // %032x prints the digest as 32 lower-case hex digits, keeping leading zeros that
        // BigInteger alone would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), HttpSign.sign(p, "secret"));
    }
}
