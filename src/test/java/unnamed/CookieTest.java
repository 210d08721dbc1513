package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CookieTest {

    private static final Url PAGE = new Url("http://shop.example.com/cart/list?x=1");

    private static Cookie first(String header) {
        return (Cookie) Cookie.parseHeader(header, PAGE).get(0);
    }

    @Test
    public void setCookieHeadersAreParsedAndWrittenBack() {
        assertEquals("sid=abc; $Path=/cart; $Domain=example.com",
                first("sid=abc; Path=/cart; Domain=example.com").toString());
        assertEquals("$Version=\"1\"; a=\"1\"; $Path=\"/\"", first("a=1; Version=1; Path=/").toString());
        // the comma inside an expiry date does not split the header; the one after it does
        assertEquals(2, Cookie.parseHeader("a=1; expires=Wed, 09-Jun-2100 10:18:14 GMT, b=2", PAGE).size());
        // an expiry further ahead than an int of seconds holds still keeps the cookie
        Cookie lasting = first("a=1; expires=Wed, 09-Jun-2100 10:18:14 GMT");
        assertEquals(Integer.MAX_VALUE, lasting.getMaxAge());
        assertFalse(lasting.isExpired());
        assertEquals(0, first("a=1; expires=Wed, 09-Jun-2000 10:18:14 GMT").getMaxAge());
        // the date may also have spaces between day, month and year
        assertEquals(Integer.MAX_VALUE, first("a=1; expires=Wed, 09 Jun 2100 10:18:14 GMT").getMaxAge());
        // attributes without a value (Secure, HttpOnly) neither swallow the next one nor the header
        assertEquals("a=1; $Path=/cart", first("a=1; Secure; Path=/cart").toString());
        assertEquals(2, Cookie.parseHeader("a=1; HttpOnly, b=2", PAGE).size());
    }

    @Test
    public void requestManagerSendsTheCookiesThatMatchTheUrl() {
        RequestManager manager = new RequestManager();
        manager.addJob(Cookie.parseHeader("a=1; Path=/cart", PAGE));
        manager.addJob(Cookie.parseHeader("b=2", PAGE));
        // same name, domain and path: replaces the first
        manager.addJob(Cookie.parseHeader("a=3; Path=/cart", PAGE));
        assertEquals("b=2; a=3; $Path=/cart", manager.resolveUrl("http://shop.example.com/cart/x"));
        assertEquals("b=2", manager.resolveUrl("http://shop.example.com/"));
        assertNull(manager.resolveUrl("http://other.net/cart/x"));
        // a domain matches on a dot boundary only
        RequestManager domain = new RequestManager();
        domain.addJob(Cookie.parseHeader("c=4; Domain=example.com", PAGE));
        assertEquals("c=4; $Domain=example.com", domain.resolveUrl("http://www.example.com/"));
        assertNull(domain.resolveUrl("http://badexample.com/"));
    }
}
