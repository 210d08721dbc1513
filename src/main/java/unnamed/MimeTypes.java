package unnamed;

/**
 * Maps a content type to a playable one. The config key player.contentype.<type> overrides it when
 * non-empty. If the result is not among the supported file types, the first supported member of
 * its alias group, in listed order, is returned. For example, audio/mp3 gives audio/mpeg when only
 * audio/mpeg is supported. Otherwise the type is returned unchanged.
 */
public final class MimeTypes {
    private static final String[][] MIME_ALIASES = {new String[]{"audio/mpeg", "audio/mp3"}, new String[]{"audio/3gpp", "audio/3gp", "audio/mp4", "audio/mp4a-latm", "video/3gpp"}};

    private MimeTypes() {
    }

    public static String resolveMimeType(String mimeType) {
        String resolved = AppConfig.getInstance().getString(new StringBuffer().append("player.contentype.").append(mimeType).toString());
        if (!MiscUtil.isNotEmpty(resolved)) {
            resolved = mimeType;
        }
        String[] supported = MediaMimeTypes.getMediaMimeTypes("file");
        if (MiscUtil.indexOf3(resolved, supported, 0) < 0) {
            for (int i = 0; i < MIME_ALIASES.length; i++) {
                String[] group = MIME_ALIASES[i];
                if (MiscUtil.indexOf3(resolved, group, 0) >= 0) {
                    for (int j = 0; j < group.length; j++) {
                        int idx = MiscUtil.indexOf3(group[j], supported, 0);
                        if (idx >= 0) {
                            return supported[idx];
                        }
                    }
                }
            }
        }
        return resolved;
    }
}
