/*
 * Parses a media URL into a rewritten URL and an engine number, 0 or 1. URLs accepted by
 * HttpMediaStream use engine 1, while rtsp: and rtspt: use engine 0. The httpv: scheme becomes
 * http: and keeps the default engine 0. Every other URL depends on the config flags
 * player.engine.https and player.engine.helixDNA.
 */
package unnamed;

public final class MediaUrl {
    public String url;
    private int engine;
    public String rewritePrefix;
    public int rewriteMode;
    public boolean helixRewrite;

    private MediaUrl() {
        this.engine = 0;
        this.rewritePrefix = null;
        this.rewriteMode = -1;
        this.helixRewrite = false;
    }

    public static MediaUrl parse(String raw) {
        MediaUrl result = new MediaUrl();
        if (HttpMediaStream.isSupportedUrl(raw)) {
            result.url = raw;
            result.engine = 1;
        } else if (raw.startsWith("rtsp:")) {
            result.url = raw;
            result.engine = 0;
        } else if (raw.startsWith("rtspt:")) {
            result.url = Url.replaceScheme(raw, "rtsp:");
            result.engine = 0;
        } else if (raw.startsWith("httpv:")) {
            // engine stays at the constructor's 0.
            result.url = Url.replaceScheme(raw, "http:");
        } else {
            AppConfig config = AppConfig.getInstance();
            boolean https = config.getBoolean("player.engine.https", false);
            if (raw.startsWith("httpsv:")) {
                result.url = Url.replaceScheme(raw, "https:");
                // With the https flag on, httpsv: uses engine 0, otherwise 1.
                result.engine = https ? 0 : 1;
            } else {
                boolean helixDna = config.getBoolean("player.engine.helixDNA", false);
                String url = raw;
                // httpls: and httpsls: map to hxhttp: and hxhttps: when helixDNA is on, and to
                // plain http: and https: otherwise.
                if (url.startsWith("httpls:")) {
                    url = helixDna ? Url.replaceScheme(raw, "hxhttp:") : Url.replaceScheme(raw, "http:");
                } else if (url.startsWith("httpsls:")) {
                    url = helixDna ? Url.replaceScheme(raw, "hxhttps:") : Url.replaceScheme(raw, "https:");
                }
                // With the https flag off, https: and hxhttps: URLs use engine 1. An hxhttps: URL,
                // for example from httpsls: with helixDNA on, is turned back into https:, and the
                // hxhttp: prefix, mode 1 and helixRewrite are recorded.
                if (!https && (url.startsWith("https:") || url.startsWith("hxhttps:"))) {
                    result.engine = 1;
                    if (url.startsWith("hxhttps:")) {
                        url = Url.replaceScheme(url, "https:");
                        result.rewritePrefix = "hxhttp:";
                        result.rewriteMode = 1;
                        result.helixRewrite = true;
                    }
                }
                result.url = url;
            }
        }
        return result;
    }

    public int getEngine() {
        return this.engine;
    }
}
