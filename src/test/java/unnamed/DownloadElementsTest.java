/*
 * Builds WBXML element trees by hand, serialises them through WbxmlRecorder and parses the bytes
 * with PageDocumentHandler, as the page loader does. Each onEvent call is recorded as a pair of
 * link URL and payload. The tests then check the payloads' types, their positions and the links
 * resolved against the page URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DownloadElementsTest {

    /**
     * Attributes come as alternating pairs of an Integer token and a value; an odd count makes
     * attrs[i + 1] run past the end of the array. The tag name is looked up in a fresh token
     * table.
     */
    private static WbxmlElement element(int tag, Object... attrs) {
        WbxmlElement e = new WbxmlElement(tag, new WbxmlTokenTable().getTagName(tag));
        for (int i = 0; i < attrs.length; i += 2) {
            e.getAttributes().put((Integer) attrs[i], attrs[i + 1]);
        }
        return e;
    }

    /** Loads the document as the page loader does and returns the events it reports. */
    private static List<Object[]> load(WbxmlElement root, String url) {
        WbxmlRecorder recorder = new WbxmlRecorder();
        // Replays the tree into the recorder, which produces the WBXML bytes that are parsed
        // below.
        root.replayTo(recorder, new WbxmlTokenTable());
        List<Object[]> events = new ArrayList<>();
        PageDocumentHandler loader = new PageDocumentHandler();
        loader.setListener(new RequestListener() {
            public void onStart(PageDocumentHandler p) { }
            // Any parse error fails the test at once, instead of leaving an event list that is
            // only partly filled.
            public void onError(PageDocumentHandler p, Exception e) { throw new AssertionError(e); }
            public void onEvent(PageDocumentHandler p, String url, Object data) { events.add(new Object[] {url, data}); }
            public void onResponse(PageDocumentHandler p, MediaResult r) { }
            public void onHeader(PageDocumentHandler p, Event e) { }
            public void onItem(PageDocumentHandler p, BrowserView2 page) { }
            public void onItemAt(PageDocumentHandler p, BrowserView2 page, int mode) { }
            public void onEnd(PageDocumentHandler p) { }
        });
        // The URL given here is the base that relative links resolve against.
        loader.parseStream(new ByteArrayInputStream(recorder.toByteArray()), url, null);
        return events;
    }

    /** An album and a downloadCheck reach CacheLoader's links as the payloads it casts and reads. */
    @Test
    public void downloadElementsCarryWhatTheDownloadLinksRead() {
        WbxmlElement root = element(0x11);
        WbxmlElement album = element(0x09, 0x0E, "Mix", 0x35, "2", 0x3D, "7", 0x3B, "1234");
        album.addChild(element(0x08, 0x0E, "One", 0x18, "/media/1.mp4", 0x34, "/done/1?status="));
        album.addChild(element(0x08, 0x0E, "Two", 0x18, "/media/2.mp4"));
        root.addChild(album);
        root.addChild(element(0x05, 0x16, "1", 0x4E, "500", 0x0E, "Clip", 0x18, "/download/1?status=##STATUS##"));
        List<Object[]> events = load(root, "http://h/video/1");

        assertEquals("rn1://downloads/startPlaylistDownload", events.get(0)[0]);
        // The album payload is an ObjectList holding its name at 0, its track list at 1, then an
        // Integer, an Integer and a Long parsed from the attribute strings "2", "7" and "1234".
        ObjectList data = (ObjectList) events.get(0)[1];
        ObjectList tracks = (ObjectList) data.get(1);
        assertEquals("Mix", data.get(0));
        assertEquals(2, tracks.size());
        assertEquals("http://h/media/1.mp4", ((DownloadDescriptor) tracks.get(0)).getUrls()[0]);
        assertEquals("http://h/done/1?status=", ((DownloadDescriptor) tracks.get(0)).getNextUrls()[0]);
        // A track without the next-link attribute gets an empty string in that slot, not null.
        assertEquals("", ((DownloadDescriptor) tracks.get(1)).getNextUrls()[0]);
        assertEquals(2, ((Integer) data.get(2)).intValue());
        assertEquals(7, ((Integer) data.get(3)).intValue());
        assertEquals(1234L, ((Long) data.get(4)).longValue());

        assertEquals("rn1://downloads/downloadCheck", events.get(1)[0]);
        LinkEntry check = (LinkEntry) events.get(1)[1];
        assertEquals(1, check.getType());
        assertEquals(500L, check.getRequiredSpace());
        // buildUrl replaces the ##STATUS## placeholder, giving "...status=900".
        assertEquals("http://h/download/1?status=900", check.buildUrl());
    }

    /** A relative link on a page at the server's root resolves below the host. */
    @Test
    public void aRelativeLinkOnAPageAtTheRootResolvesBelowTheHost() {
        WbxmlElement root = element(0x11);
        root.addChild(element(0x05, 0x16, "1", 0x4E, "500", 0x0E, "Clip", 0x18, "download/1?status=##STATUS##"));
        assertEquals("http://h/download/1?status=900", ((LinkEntry) load(root, "http://h").get(0)[1]).buildUrl());
    }
}
