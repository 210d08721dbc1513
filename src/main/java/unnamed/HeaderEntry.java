/*
 * Holds one response header name and value, so a repeated header becomes several entries in
 * UrlHttpConnection's list.
 */
package unnamed;

final class HeaderEntry {

    final String name;
    final String value;

    HeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
