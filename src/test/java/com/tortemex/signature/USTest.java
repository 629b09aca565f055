/*
 * Checks US.s end to end: parsed URLs keep their query and gain sver and sig in Base32 letters,
 * while unparsable text gets a fixed suffix.
 */
package com.tortemex.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class USTest {

    @Test
    public void signsUrlKeepingItsQuery() {
        String prefix = "https://example.com/api/list?page=2&size=10&sver=V1&sig=";
        String signed = US.s("https://example.com/api/list?page=2&size=10");
        assertTrue(signed, signed.startsWith(prefix));
        assertTrue(signed, signed.substring(prefix.length()).matches("[A-Z2-7]+"));
    }

    @Test
    public void signsUrlWithoutQueryWithoutStrayAmpersand() {
        String signed = US.s("http://localhost:8080/p");
        // Without a query, sver follows the question mark directly, with no ampersand before it.
        assertTrue(signed, signed.matches("http://localhost:8080/p\\?sver=V1&sig=[A-Z2-7]+"));
    }

    @Test
    public void fallsBackOnTextThatIsNotUrl() {
        // Without a question mark the fallback adds one before the ampersand; null passes through.
        assertEquals("not a url?&3bea3ef12d=beb2ce9a9", US.s("not a url"));
        assertEquals("bad?x=1&3bea3ef12d=beb2ce9a9", US.s("bad?x=1"));
        assertNull(US.s(null));
    }
}
