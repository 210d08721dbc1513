package unnamed;

import java.util.Random;

/**
 * Class capable of converting an mmca-authenticate or
 * authorize request to an mmca cert or authorize header.
 * 
 */
public final class MmcaAuthenticator {
	
	private static final long startTime = System.currentTimeMillis();
	private static final Random random = new Random();

	private MmcaAuthenticator() {
	}

	private static final byte[] key;

	static {

		final DataBuffer db = new DataBuffer(12);
        db.writeByte(49);
        db.writeShort(30578);
        db.writeInt(1283083598);
        db.writeInt(2019061561);
        db.writeByte(86);
		key = db.takeBytes();
	}

	private static boolean enabled = true;
	
	 public static String buildCertificateHeader(final String challenge) {
	        final String authCode = buildAuthResponse(challenge);
	        if (authCode != null) {
	            return "mmca cert=\"" + authCode + '"';
	        }
	        return null;
	    }

	/**
	 * Builds the authorization header.
	 *
	 * @param challenge the challenge value
	 * @param tokens the comma-separated list of values to include
	 * @param reset whether the token should be reset
	 * @return the header, or null if no value was included
	 */
	 static String buildAuthHeader(final String challenge, final String tokens, final boolean reset) {
	        final AppStoreManager ds = (AppStoreManager) MemoryCache.getCached(10);        
	        
	        final StringBuffer header = new StringBuffer();
	        final Tokenizer tk = new Tokenizer(tokens, ',');
	        String token;
	        while ((token = tk.nextToken()) != null) {
	            token = token.trim();
	            if ("nai".equals(token)) {
	                appendParam(header, "nai", ds.getNai(), true);
	            } else if ("mdn".equals(token)) {
	            	final  boolean noNullMdn = !AppConfig.getInstance().getBoolean("send.server.null.mdn", false);            		
	                appendParam(header, "mdn", ds.getMdn(), noNullMdn);
	            } else if ("vzwtoken".equals(token)) {
	                final String tokenValue = TokenProvider.getInstance().getToken(reset);
	                appendParam(header, "vzwtoken", tokenValue, false);
	            } else if ("appid".equals(token)) {
	                appendParam(header, "appid", UserAgentConfig.getUserAgent(), true);
	            } else if ("appsig".equals(token)) {
	                appendParam(header, "appsig", UserAgentConfig.getSessionKey(), true);
	            }
	        }
	        if (header.length() == 0) {
	            return null;
	        }
	        appendParam(header, "challenge", challenge, false);
	        header.insert(0, "mmca-auth>");
	        return header.toString();
	    }

	
	/**
	 * Appends the specified parameter value to the specified string
	 * buffer, preceded by a comma if the buffer is not empty.
	 * 
	 * @param sb The string buffer to append to
	 * @param name The parameter name to append
	 * @param value The parameter value
	 * @param required Whether to skip the parameter if the value is empty
	 */
	static void appendParam(StringBuffer sb, String name, String value,
			boolean required) {
		if (required && !MiscUtil.isNotEmpty(value)) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(',');
		}
		sb.append(name).append('=').append('"')
			.append((value != null) ? value : "").append('"');
	}
	

	/**
	 * Returns the lower-case part of a URL starting at its third slash,
	 * or "/" if there is none.
	 * 
	 * @param url the URL to parse
	 * @return the path part of the URL
	 */
	private static String pathFromUrl(final String url) {
		int slashCount = 0;
		for (int i = 0; i < url.length(); ++i) {
			if (url.charAt(i) == '/') {
				++slashCount;
			}
			if (slashCount == 3) {
				return url.substring(i).toLowerCase();
			}
		}
		return "/";
	}
	
	/**
	 * Computes the request signature over the path, selected headers and
	 * body, or returns null if there is neither an authorization value nor
	 * a session cookie.
	 */
	 public static String signRequest(final StoreAccess request,  final String url, final String authKey, final byte[] body) {
	        String cookie = request.getRequestHeader("Cookie");
	        cookie = normalizeHeader(cookie);
	        if (authKey == null && (cookie == null || cookie.indexOf("jsessionid") < 0 && cookie.indexOf("phpsessid") < 0)) {
	            return null;
	        }
	        final String path = pathFromUrl(url);
	        final String authorization = normalizeHeader(authKey);
	        final String rdrn = normalizeHeader(request.getRequestHeader("Rdrn"));
	        final String xScheme = normalizeHeader(request.getRequestHeader("X-Scheme"));
	        final String sqos = normalizeHeader(request.getRequestHeader("X-Mmc-SQos"));

	        final StringBuffer sb = new StringBuffer();
	        // Append the path first
	        appendHeader(sb, null, path);
	        appendHeader(sb, "Authorization", authorization);
	        appendHeader(sb, "Cookie", cookie);
	        appendHeader(sb, "Rdrn", rdrn);
	        appendHeader(sb, "X-Scheme", xScheme);
	        appendHeader(sb, "X-Mmc-SQos", sqos);
	        final String buffer = sb.append("\r\n").toString();

	        final MD5Digest md5 = new MD5Digest();
	        md5.update(MiscUtil.getBytes(buffer));
	        if (body != null) {
	            md5.update(body);
	        }
	        md5.update(key);
	        return Base64.encode(md5.getDigest());
	    }

	    private static void appendHeader(final StringBuffer sb, final String header, final String value) {
	        if (value == null) {
	            return;
	        }
	        if (header != null) {
	            sb.append(header.trim().toLowerCase()).append(": ");
	        }
	        sb.append(value.trim().toLowerCase()).append("\r\n");
	    }

	    private static String normalizeHeader(final String cookie) {
	        return cookie != null ? cookie.trim().toLowerCase() : null;
	    }

	/**
	 * @return true if the authentication is enabled, or false otherwise
	 */
	public static boolean isEnabled() {
		return enabled;
	}
	
    private static final byte[] prefix = new byte[] { 0, 1, 0, 0 };

    private static byte[] generateNonce() {
        final MD5Digest md5 = new MD5Digest();
        final byte[] timestamp = new byte[8];
        BigEndianCodec.writeLong(timestamp, System.currentTimeMillis(), 0);
        md5.update(timestamp);
        BigEndianCodec.writeLong(timestamp, startTime, 0);
        md5.update(timestamp);
        BigEndianCodec.writeLong(timestamp, random.nextLong(), 0);
        md5.update(timestamp);
        return md5.getDigest();
    }

    private static byte[] buildKeyMaterial() {
        final MD5Digest md5 = new MD5Digest();
        md5.update(MiscUtil.getBytes("KEY_PHRASE_PLACEHOLDER"));
        md5.update(key);
        return md5.getDigest();
    }

    /**
     * Encrypts the authorization header block by block, chaining through
     * nonceSeed, and writes the result to the destination.
     */
    private static boolean encryptPayload(DataBuffer destination, final String challenge,
            final byte[] nonceSeed, final String tokens, final boolean reset) {
        final String hdr = buildAuthHeader(challenge, tokens, reset);
        if (hdr == null) {
            return false;
        }
        final byte[] destinationBytes = MiscUtil.getBytes(hdr);
        final byte[] keyMaterial = buildKeyMaterial();
        final BlockCipher blockCipher = new CipherEngine();
        blockCipher.init(true, new KeyParameter(keyMaterial));

        final int len = destinationBytes.length;
        final int blockSize = nonceSeed.length;
        for (int i = 0, rem = len; i < len; i += blockSize, rem -= blockSize) {
            blockCipher.processBlock(nonceSeed, 0, nonceSeed, 0);
            for (int j = 0, n = Math.min(blockSize, rem); j < n; ++j) {
                nonceSeed[j] ^= destinationBytes[i + j];
            }
            System.arraycopy(nonceSeed, 0, destinationBytes, i, Math.min(blockSize, rem));
        }
        destination.writeBytes(destinationBytes);
        return true;
    }

    private static byte[] computeAuthBytes(final String challenge, final String tokens,
            final boolean reset) {
        final byte[] nonceSeed = generateNonce();
        final DataBuffer db = new DataBuffer();
        db.writeBytes(prefix);
        db.writeBytes(nonceSeed);
        if (!encryptPayload(db, challenge, nonceSeed, tokens, reset)) {
            return null;
        }
        return db.takeBytes();
    }

    public static String buildAuthResponse(final String challenge) {
        String challengeResponse = null;
        final int space = challenge.indexOf(' ');
        if (space >= 0) {
            final String schemeName = challenge.substring(0, space);
            if ("mmca".equals(schemeName.trim())) { // Received a challenge request
                String challengeValue = null, tokens = null;
                boolean reset = false;
                final ParamTokenizer tk = new ParamTokenizer(challenge.substring(space + 1), ',');
                while (tk.nextPair()) {

                    if (tk.matchesName("challenge")) {
                        challengeValue = tk.getValue();
                    } else if (tk.matchesName("id")) {
                        tokens = tk.getValue();
                    } else if (tk.matchesName("reset") && "true".equals(tk.getValue())) {
                        reset = true;
                    }
                }
                if (MiscUtil.isNotEmpty(challengeValue) && MiscUtil.isNotEmpty(tokens)) {
                    final String mmscaResponse;
                    final byte[] bytes = computeAuthBytes(challengeValue, tokens, reset);
                    if (bytes != null) {
                        mmscaResponse = Base64.encode(bytes);
                        challengeResponse = mmscaResponse;
                    }
                }
            }
        }
        return challengeResponse;
    }
}
