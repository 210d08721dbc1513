/*
 * Turns incoming deep links into browser URLs. resolveRealstore fills the list of accepted schemes
 * and checks for a pending link through a DeepLinkCapture, while registerListener installs a
 * DeepLinkHandler that resolves later links and opens them on the host given to setHost. Both
 * paths go through resolve, which gives up while the first-time check holds, then tries the link
 * text and, failing that, the first non-empty line read from the attached response.
 * resolveWithSchemes strips a known scheme or takes the query, and resolveUrl maps the rest
 * through fixed prefixes, subclass path mappings or configured URL patterns.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Resolves deep link URLs into the URLs to open in the browser.
 */
public abstract class DeepLinkResolver {

    /**
     * Puts music/ in front of a bare track?, album? or artist? path, so music becomes the type and
     * the old head the subtype; album?id=7 becomes music/album?id=7.
     */
    private static final String[][] musicRedirects = new String[][]{
            new String[]{"track?", "music/track?"},
            new String[]{"album?", "music/album?"},
            new String[]{"artist?", "music/artist?"}
    };

    /**
     * Maps short deep-link paths onto the lookup/ and search/ forms that resolveUrl dispatches on;
     * search/artist/title=abc becomes search/music/artist?artist=abc.
     */
    private static final String[][] lookupPrefixes = new String[][]{
            new String[]{"track/", "lookup/music/track?"},
            new String[]{"album/", "lookup/music/album?"},
            new String[]{"artist/", "lookup/music/artist?"},
            new String[]{"search/track/title=", "search/music/track?track="},
            new String[]{"search/album/title=", "search/music/album?album="},
            new String[]{"search/artist/title=", "search/music/artist?artist="}
    };

    /**
     * Bit 1 keeps lookup ids lacking the country prefix, bit 2 skips the first-time check and bit
     * 4 makes DeepLinkHandler clear pages first; only the low 8 bits are kept.
     */
    byte flags;

    /**
     * Scheme names tried in insertion order by resolveWithSchemes; resolveRealstore appends to it
     * on each call.
     */
    private final ObjectList schemes = new ObjectList();

    BrowserController host;

    protected DeepLinkResolver() {
    }

    // Returns the first non-empty line of the resource behind the response.
    private String fetchUrlFromResponse(Object response) {
        InputStreamReader isr = null;
        BufferedInput is = null;
        Connection con = null;

        String result;
        try {
            // The IntentHandler cached under id 23 turns the response object into a Connection;
            // only an InputConnection2 is read, any other yields null.
            IntentHandler eventManager = (IntentHandler) MemoryCache.getCached(23);
            con = eventManager.resolve(response);
            if (con instanceof InputConnection2) {
                is = new BufferedInput(((InputConnection2) con).openInputStream());
                // Each line is trimmed and blank ones skipped, so a body of blank lines then " abc
                // " yields abc, while a body of only blank lines reaches end of stream and gives
                // null.
                isr = new InputStreamReader(is, "UTF-8");

                String line;
                do {
                    line = MiscUtil.readLine(isr);
                    if (line == null) {
                        return null;
                    }

                    line = line.trim();
                } while (!MiscUtil.isNotEmpty(line));

                result = line;
                return result;
            }

            result = null;
        } catch (IOException e) {
            // Read and runtime failures are swallowed and reported as null, so resolve ends with
            // null as well.
            MiscUtil.noop();
            return null;
        } catch (RuntimeException e) {
            MiscUtil.noop();
            return null;
        } finally {
            // Runs on every exit, including the early returns, closing reader, buffered stream and
            // connection in that order.
            FileUtils.closeQuietly(isr);
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(con);
        }

        return result;
    }

    /**
     * Builds a URL from a configured pattern for a path shaped type[/subtype]?query; lookup
     * selects the id key family and demands an id, otherwise the search family is used. Null when
     * there is no query, more than two segments or no pattern.
     */
    private String resolveSearchUrl(AppConfig config, String path, boolean lookup) {
        // A path without '?' gets one: the last '/' before the first '=' becomes '?', so
        // track/id=5 turns into track?id=5; with no '=' or no such '/' the path stays and the
        // query check below returns null.
        if (path.indexOf(63) < 0) {
            int p1 = path.indexOf(61);
            int p2 = path.lastIndexOf(47, p1);
            if (p2 >= 0) {
                path = path.substring(0, p2) + "?" + path.substring(p2 + 1);
            }
        }

        int i;
        for (i = 0; i < musicRedirects.length; ++i) {
            String[] defaultType = musicRedirects[i];
            String p0 = defaultType[0];
            if (path.startsWith(p0)) {
                path = defaultType[1] + path.substring(p0.length());
                break;
            }
        }

        int sep = path.indexOf(63);
        if (sep < 0) {
            return null;
        } else {
            // The part before '?' is split on '/' and lowercased into type and subtype; a third
            // segment, as in music/track/x, is rejected.
            Tokenizer tokenizer = new Tokenizer(path.substring(0, sep), '/');
            String type = tokenizer.nextToken().toLowerCase();
            String s = tokenizer.nextToken();
            String subtype = s != null ? s.toLowerCase() : null;
            if (tokenizer.nextToken() != null) {
                return null;
            } else {
                Hashtable vars = Url.parseQuery(path.substring(sep + 1), false);
                String prefix;
                if (lookup) {
                    prefix = (String) vars.get("id");
                    if (prefix == null) {
                        return null;
                    }

                    prefix = Url.decodeUrlComponent(prefix);
                    String expectedPrefix = "";
                    String country = config.getString("server.country");
                    String prefix2;
                    // With server.country of two or more characters the id must start with its
                    // first two plus '-', ignoring case: country DE and id de-123 leave 123. A
                    // mismatch returns null unless flag bit 1 is set, which keeps the id whole.
                    if (MiscUtil.isNotEmpty(country) && country.length() >= 2) {
                        prefix2 = expectedPrefix + country.substring(0, 2);
                        prefix2 = prefix2 + "-";
                    } else {
                        prefix2 = expectedPrefix;
                    }

                    expectedPrefix = prefix2;
                    if (MiscUtil.startsWithIgnoreCase(prefix, expectedPrefix)) {
                        prefix = prefix.substring(expectedPrefix.length());
                    } else if ((this.flags & 1) == 0) {
                        return null;
                    }

                    vars.put("id", prefix);
                    prefix = "server.url.deeplink.id";
                } else {
                    prefix = "server.url.deeplink.search";
                }

                String urlPattern;
                // Patterns go from most to least specific: prefix.type.subtype, prefix.*.subtype,
                // prefix.type, then prefix alone; a search for music/track first tries
                // server.url.deeplink.search.music.track.
                if (subtype != null) {
                    urlPattern = config.getString(prefix + "." + type + "." + subtype);
                    if (!MiscUtil.isNotEmpty(urlPattern)) {
                        urlPattern = config.getString(prefix + ".*." + subtype);
                    }
                } else {
                    urlPattern = null;
                }

                if (!MiscUtil.isNotEmpty(urlPattern)) {
                    urlPattern = config.getString(prefix + "." + type);
                }

                if (!MiscUtil.isNotEmpty(urlPattern)) {
                    urlPattern = config.getString(prefix);
                }

                if (!MiscUtil.isNotEmpty(urlPattern)) {
                    return null;
                } else {
                    // Besides the query values the pattern can use type and subtype in lower case
                    // and TYPE and SUBTYPE in upper case.
                    if (subtype != null) {
                        vars.put("subtype", subtype);
                        vars.put("SUBTYPE", subtype.toUpperCase());
                    }

                    vars.put("type", type);
                    vars.put("TYPE", type.toUpperCase());
                    return Url.expandPlaceholdersWithDefault(urlPattern, vars, "");
                }
            }
        }
    }

    /**
     * Dispatches the path left after scheme or query stripping: rn1/ and goto/ prefixes first,
     * then exact subclass path mappings, then the lookup/ and search/ forms; anything else gives
     * null.
     */
    private String resolveUrl(AppConfig config, String url) {
        String actionName;
        if (MiscUtil.startsWithIgnoreCase(url, "rn1/")) {
            actionName = url.substring("rn1/".length());
            actionName = "rn1://" + actionName;
            return actionName;
        } else if (MiscUtil.startsWithIgnoreCase(url, "goto/")) {
            String baseUrl = config.getString("server.url");
            if (MiscUtil.isNotEmpty(baseUrl)) {
                actionName = baseUrl + url.substring("goto/".length());
                return actionName;
            } else {
                return null;
            }
        } else {
            // Mappings are compared with equals, so case and any query must match exactly; the
            // first hit wins.
            String[][] mappings = this.getPathMappings();

            String suffix;
            for (int i = 0; i < mappings.length; ++i) {
                String[] map = mappings[i];
                if (url.equals(map[0])) {
                    suffix = map[1];
                    String result = suffix;
                    // Values without a scheme are configuration keys.
                    if (suffix.indexOf(58) <= 1) {
                        result = config.getString(suffix);
                    }

                    return result;
                }
            }

            // Only the first matching short prefix is rewritten; track/id=5 becomes
            // lookup/music/track?id=5 and so reaches the lookup branch below.
            for (int i = 0; i < lookupPrefixes.length; ++i) {
                String[] prefixes = lookupPrefixes[i];
                String prefixFrom = prefixes[0];
                if (url.startsWith(prefixFrom)) {
                    url = prefixes[1] + url.substring(prefixFrom.length());
                    break;
                }
            }

            if (url.startsWith("search/")) {
                suffix = url.substring("search/".length());
                suffix = this.resolveSearchUrl(config, suffix, false);
                return suffix;
            } else if (url.startsWith("lookup/")) {
                suffix = url.substring("lookup/".length());
                suffix = this.resolveSearchUrl(config, suffix, true);
                return suffix;
            } else {
                return null;
            }
        }
    }

    /**
     * True while flag bit 2 is clear and the first.time setting, which defaults to true, is still
     * set; resolve then answers null for every link.
     */
    private boolean isFirstTime() {
        return (this.flags & 2) == 0 && AppConfig.getInstance().getBoolean("first.time", true);
    }

    /**
     * The url text is tried first; only when that yields nothing and a response object is present
     * is its first non-empty line fetched and resolved.
     */
    public final String resolve(String url, String scheme, String rel, Object response) {
        if (this.isFirstTime()) {
            return null;
        } else {
            AppConfig config = AppConfig.getInstance();
            if (url != null) {
                String result = this.resolveWithSchemes(config, url);
                if (result != null) {
                    return result;
                }
            }

            String fetchUrl;
            if (response != null) {
                fetchUrl = this.fetchUrlFromResponse(response);
                if (fetchUrl != null) {
                    return this.resolveWithSchemes(config, fetchUrl);
                }
            }

            fetchUrl = null;
            return fetchUrl;
        }
    }

    /**
     * The first scheme matching case-insensitively is stripped with its ':', so realstore:goto/x
     * passes goto/x on, and its result is returned even when null. With no match the text after
     * the first '?' is used; with no '?' the result is null.
     */
    protected String resolveWithSchemes(AppConfig config, String url) {
        int i = 0;

        for (int schemesN = this.schemes.size(); i < schemesN; ++i) {
            String scheme = (String) this.schemes.get(i);
            if (MiscUtil.startsWithIgnoreCase(url, scheme + ":")) {
                String remainder = url.substring(scheme.length() + 1);
                return this.resolveUrl(config, remainder);
            }
        }

        String query;
        i = url.indexOf(63);
        if (i >= 0) {
            query = url.substring(i + 1);
            query = this.resolveUrl(config, query);
            return query;
        } else {
            query = null;
            return query;
        }
    }

    public abstract void onAlreadyHandled();

    public final void setFlags(int value) {
        this.flags = (byte) value;
    }

    /**
     * Changes only the bits in mask: with flags 5, setFlagBits(2, 3) gives (5 & ~3) | (2 & 3) = 6.
     */
    public final void setFlagBits(int value, int mask) {
        this.flags = (byte) (this.flags & ~mask | value & mask);
    }

    public final void setHost(BrowserController browserController) {
        this.host = browserController;
    }

    /**
     * Must run before links can resolve, since it fills schemes: first the app's
     * Deep-Link-URL-Scheme property when non-empty, then realstore.
     */
    public final String resolveRealstore() {
        BaseApp app = BaseApp.getInstance();
        String schemeEn = app.getProperty("Deep-Link-URL-Scheme");
        if (MiscUtil.isNotEmpty(schemeEn)) {
            this.schemes.add(schemeEn);
        }

        this.schemes.add("realstore");
        IntentHandler eventManager = (IntentHandler) MemoryCache.getCached(23);
        // The capture resolves any pending link without opening it; its URL is returned unless the
        // first-time check holds, when onAlreadyHandled runs and null is returned.
        DeepLinkCapture ie = new DeepLinkCapture(this);
        int result = eventManager.matchLevel(ie);
        String realstoreResult = ie.getResult();
        boolean firstTime = this.isFirstTime();
        if (realstoreResult != null) {
            if (firstTime) {
                this.onAlreadyHandled();
                return null;
            }
        } else {
            realstoreResult = null;
        }

        if (result < 0) {
            ObjectList registerSchemes = new ObjectList();
            registerSchemes.add("application/x-realstore");
            registerSchemes.add("realstore:");
            if (MiscUtil.isNotEmpty(schemeEn) && !schemeEn.equals("realstore")) {
                registerSchemes.add("application/x-" + schemeEn);
                registerSchemes.add(schemeEn + ":");
            }

            String extension = app.getProperty("Deep-Link-File-Extension");
            ObjectList fileExtenstions = new ObjectList();
            fileExtenstions.add(".vdm");
            if (MiscUtil.isNotEmpty(extension) && !extension.equals("vdm")) {
                fileExtenstions.add("." + extension);
            }

            BaseApp.getInstance().getClass().getName();
            MiscUtil.toArray(registerSchemes);
            MiscUtil.toArray(fileExtenstions);
            (new String[1])[0] = "open";
            String[] languages = new String[]{"en", "de"};
            String[][] paths = new String[][]{{"open"}, {"öffnen"}};
        }

        return realstoreResult;
    }

    /**
     * Pairs of exact path and target that resolveUrl consults before the lookup and search forms.
     */
    protected abstract String[][] getPathMappings();

    /**
     * Hooks a DeepLinkHandler into the cached IntentHandler so later links are resolved and
     * opened; setHost must be called first.
     */
    public void registerListener() {
        IntentHandler er = (IntentHandler) MemoryCache.getCached(23);
        DeepLinkHandler cb = new DeepLinkHandler(this);
        er.register(cb);
    }
}
