/*
 * Builds a small WbxmlElement tree and replays it into WbxmlRecorder to get bytes. It parses the
 * bytes back through WbxmlParser and WbxmlTreeBuilder and compares text dumps of both trees. A
 * truncated copy must fail with an ErrorCodeException. A second test round-trips an HttpCacheEntry
 * through serialize and deserialize and checks every field it set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class WbxmlRoundTripTest {

    /**
     * One token table serves encoding, decoding and the tag names in dump, so both sides use the
     * same mapping.
     */
    private static final WbxmlTokenTable TOKENS = new WbxmlTokenTable();

    private static WbxmlElement parse(byte[] bytes) throws IOException {
        WbxmlTreeBuilder builder = new WbxmlTreeBuilder();
        new WbxmlParser(TOKENS).parse(new ByteArrayInputStream(bytes), builder);
        return builder.getRoot();
    }

    /**
     * Renders the tag name, attributes 5 and 6 (an absent one prints as "null"), then the children
     * in order, text through toString, and closes with "</>". An element without attributes starts
     * "<name null null>".
     */
    private static String dump(WbxmlElement e) {
        StringBuilder sb = new StringBuilder("<" + TOKENS.getTagName(e.getTagId()) + " " + e.getAttributes().get(5)
                + " " + e.getAttributes().get(6) + ">");
        for (int i = 0; i < e.getChildCount(); i++) {
            Object c = e.getChild(i);
            sb.append(c instanceof WbxmlElement ? dump((WbxmlElement) c) : c);
        }
        return sb.append("</>").toString();
    }

    @Test
    public void recordedTreeReadsBackTheSame() throws IOException {
        // rmml > page(id) > contactItem (a code page 1 tag, attribute only), text, empty item
        WbxmlElement root = new WbxmlElement(0x11, "rmml");
        WbxmlElement page = new WbxmlElement(0x12, "page");
        page.getAttributes().put(5, "p1");
        WbxmlElement contact = new WbxmlElement(0x45, "contactItem");
        // The non-ASCII character checks that attribute text keeps its encoding through the round
        // trip.
        contact.getAttributes().put(6, "x \u00e9");
        root.addChild(page);
        page.addChild(contact);
        page.addText("hello");
        page.addChild(new WbxmlElement(0x17, "item"));
        WbxmlRecorder recorder = new WbxmlRecorder();
        root.replayTo(recorder, TOKENS);
        byte[] bytes = recorder.toByteArray();
        assertEquals(dump(root), dump(parse(bytes)));
        try {
            // Dropping the last byte must fail with code 45556; any other exception escapes and
            // fails the test.
            parse(Arrays.copyOf(bytes, bytes.length - 1));
            fail("truncated document");
        } catch (ErrorCodeException e) {
            assertEquals(45556, e.getCode());
        }
    }

    @Test
    public void cacheEntryFieldsSurviveTheRecordCodec() throws IOException {
        HttpCacheEntry entry = new HttpCacheEntry();
        entry.setStatus(7);
        entry.setUri("http://h/x");
        // 123456789012 is above Integer.MAX_VALUE, so the expiry must round-trip as a long.
        entry.setExpires(123456789012L);
        entry.setContentEncoding("image/png");
        entry.setLastModified(180);
        // The value reappears only through buildRequestHeaders, as an If-None-Match entry.
        entry.setIfNoneMatch("\"e\"");
        entry.setExpiryTime(60000L);
        Hashtable headers = new Hashtable();
        headers.put("ETag", "\"e\"");
        entry.setHeaders(headers);
        HttpCacheEntry copy = new HttpCacheEntry();
        copy.deserialize(entry.serialize());
        // The fields are joined in getter order; the header maps print through Hashtable.toString,
        // and with one entry each their order cannot vary.
        assertEquals("7 http://h/x 123456789012 image/png 180 {If-None-Match=\"e\"} 60000 {ETag=\"e\"}",
                copy.getStatus() + " " + copy.getUri() + " " + copy.getExpires() + " " + copy.getContentEncoding() + " "
                        + copy.getLastModified() + " " + copy.buildRequestHeaders() + " " + copy.getExpiryTime() + " "
                        + copy.getHeaders());
    }
}
