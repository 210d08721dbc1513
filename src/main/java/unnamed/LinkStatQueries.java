/*
 * Builds link_stat query strings: one fetches a URL's total count, the other checks that the URL
 * belongs to a link owned by the caller.
 */
package unnamed;

public final class LinkStatQueries {
    private LinkStatQueries() {
    }

    /**
     * A null url is passed through by quote, and StringBuffer appends it as the text null inside
     * the quotes.
     */
    public static String totalCountQuery(String url) {
        return new StringBuffer().append("SELECT total_count FROM link_stat WHERE url='").append(quote(url)).append("'").toString();
    }

    public static String ownedLinkQuery(String url) {
        return new StringBuffer().append("SELECT 1 FROM link_stat WHERE url='").append(quote(url)).append("' AND url IN (SELECT url FROM link WHERE owner = me())").toString();
    }

    // Escapes backslashes and single quotes so the value stays inside the quoted literal
    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
