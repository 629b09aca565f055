/*
 * Tests the V1 signer and its helpers: a signature decodes to a nonce and a query hash joined by
 * an underscore, toBase32 omits padding, and Sha1.hash is pinned to known outputs.
 */
package com.tortemex.signature.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.apache.commons.codec.binary.Base32;
import org.junit.Test;

public class SignToolV1Test {

    /**
     * Requires exactly two underscore-separated parts, a 1 to 8 digit lowercase hex nonce and the
     * hash of page=2&size=10 under it, so it only fits signatures of that query.
     */
    private static String nonceOf(String signature) {
        String decoded = new String(new Base32().decode(signature), StandardCharsets.UTF_8);
        String[] parts = decoded.split("_");
        assertEquals(decoded, 2, parts.length);
        assertTrue(decoded, parts[0].matches("[0-9a-f]{1,8}"));
        assertEquals(Sha1.hash("page=2&size=10", parts[0]), parts[1]);
        return parts[0];
    }

    @Test
    public void signsQueryAsBase32OfNonceAndHash() {
        SignToolV1 tool = new SignToolV1("V1");
        assertEquals("V1", tool.getVersion());
        // Two signatures of the same query must carry different nonces.
        assertNotEquals(nonceOf(tool.sign("page=2&size=10")), nonceOf(tool.sign("page=2&size=10")));
    }

    @Test
    public void base32CoversEveryBitOffset() {
        // Lengths of one to five bytes end at every 5-bit offset: f is 01100110, giving 01100 (M),
        // then 110 zero-filled to 11000 (Y).
        assertEquals("MY", SignToolV1.toBase32("f"));
        assertEquals("MZXQ", SignToolV1.toBase32("fo"));
        assertEquals("MZXW6", SignToolV1.toBase32("foo"));
        assertEquals("MZXW6YQ", SignToolV1.toBase32("foob"));
        assertEquals("MZXW6YTB", SignToolV1.toBase32("fooba"));
        assertEquals("MZXW6YTBOI", SignToolV1.toBase32("foobar"));
        assertEquals("4WXIS", SignToolV1.toBase32("安"));
    }

    private static String repeat(String s, int n) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < n; i++) {
            temp.append(s);
        }
        return temp.toString();
    }

    @Test
    public void hashCoversPaddingBranches() {
        // Each expected hash is 20 hex characters.
        assertEquals("b946a3dcc2a79c50b557", Sha1.hash("page=2&size=10", "dc900283"));
        assertEquals("185263fb21709a8091f2", Sha1.hash(repeat("a", 48), "0badc0de"));
        assertEquals("40308391f37eaa5bd7f3", Sha1.hash(repeat("a", 52), "0badc0de"));
        assertEquals("a85996cd2872611604a6", Sha1.hash(repeat("k=v&", 20), "7"));
        assertEquals("b41e213cb1f69ac5eb31", Sha1.hash("q=安全", "ff"));
    }
}
