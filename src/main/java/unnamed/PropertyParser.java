package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses a UTF-8 stream of {@code name: value} lines and passes each pair to
 * a {@link PropertyCallback}. Blank lines are skipped.
 *
 * <p>Rejected with an {@link IOException}:
 * <ul>
 *   <li>lines without a colon, or with the colon at index 0 (empty name)
 *   <li>names containing spaces, control characters, DEL or any of
 *       {@code ( ) < > @ , ; : ' " / [ ] ? = { }}
 *   <li>values containing control characters other than tab, or DEL
 * </ul>
 *
 * <p>The stream is closed in every case, also when parsing fails.
 */
public final class PropertyParser {

    /**
     * Parses the line-oriented stream at {@code in}, invoking
     * {@code sink.onProperty(name, value)} for each well-formed line.
     *
     * @throws IOException if any line contains an invalid char or no ':'
     */
    public static void parse(InputStream in, PropertyCallback sink) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                // Lines that hold only whitespace count as blank.
                if (line.trim().length() == 0) continue;
                int colon = line.indexOf(':');
                if (colon <= 0) throw new IOException();
                // The name is not trimmed, so " a: b" fails on its leading space.
                String key = line.substring(0, colon);
                // The split is at the first colon, so "a: b:c" yields value "b:c". Trimming drops
                // only the outer tabs and spaces.
                String value = line.substring(colon + 1).trim();
                for (int n = 0; n < key.length(); ++n) {
                    char ch = key.charAt(n);
                    if (ch <= ' ' || "()<>@,;:'\"/[]?={}\u007f".indexOf(ch) >= 0) throw new IOException();
                }
                for (int n = 0; n < value.length(); ++n) {
                    char ch = value.charAt(n);
                    if ((ch < ' ' && ch != '\t') || ch == '\u007f') throw new IOException();
                }
                // Lines are delivered as they are read, so pairs before a bad line are already
                // passed on when the IOException is thrown.
                sink.onProperty(key, value);
            }
        }
        catch (Throwable e) {
            // Errors while closing are ignored so they do not replace the original failure, which
            // is rethrown unchanged.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ioException) {}
            }
            in.close();
            throw e;
        }
        if (reader != null) {
            try {
                reader.close();
            }
            catch (IOException ioException) {}
        }
        in.close();
    }

    private PropertyParser() {}
}
