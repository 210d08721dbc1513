package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PropertyParserTest {

    private static Map<String, String> parse(String text) throws IOException {
        final Map<String, String> pairs = new LinkedHashMap<>();
        PropertyParser.parse(new ByteArrayInputStream(text.getBytes("UTF-8")), pairs::put);
        return pairs;
    }

    @Test
    public void readsDescriptorKeysAndValues() throws IOException {
        Map<String, String> pairs = parse("MIDlet-1: Video, /i.png, pkg.Main\n\n  \nX-Url:\thttp://h/a:b \n");
        assertEquals(2, pairs.size());
        assertEquals("Video, /i.png, pkg.Main", pairs.get("MIDlet-1"));
        assertEquals("http://h/a:b", pairs.get("X-Url"));
    }

    @Test
    public void rejectsMalformedLines() throws IOException {
        for (String bad : new String[] {"no colon\n", ": empty name\n", "bad name: v\n", "a=b: v\n", "k: v\u0001w\n"}) {
            try {
                parse("ok: 1\n" + bad);
                fail(bad);
            } catch (IOException expected) {
                // rejected
            }
        }
    }
}
