package org.geometerplus.zlibrary.core.network;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The one HTTP layer: feeds, covers and downloads. Cookies go through the default CookieHandler;
 * a 401 is answered with Basic credentials from the credentials creator.
 */
public abstract class ZLNetworkManager {

    public interface Reader<T> {
        T read(InputStream stream) throws IOException;
    }

    public interface CredentialsCreator {
        /**
         * Returns {user name, password} to answer the host's challenge, or null to give up.
         * attempt counts the challenges of one request, from 0.
         */
        String[] createCredentials(String host, int attempt);

        /**
         * The host accepted credentials that this creator gave.
         */
        void onAccepted();
    }

    private static volatile CredentialsCreator ourCredentialsCreator;
    private static final Set<String> ourSignedInUrls = Collections.synchronizedSet(new HashSet<String>());

    public static void setCredentialsCreator(CredentialsCreator creator) {
        ourCredentialsCreator = creator;
    }

    public static <T> T perform(String url, Reader<T> reader) throws ZLNetworkException {
        CredentialsCreator creator = null;
        String authorization = null;
        try {
            for (int attempt = 0; ; ++attempt) {
                final URL target = new URL(url);
                final HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                if (authorization != null) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                final int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    creator = ourCredentialsCreator;
                    final String[] credentials =
                            creator != null ? creator.createCredentials(target.getHost(), attempt) : null;
                    if (credentials == null) {
                        throw new ZLNetworkException(code, url, null);
                    }
                    authorization = "Basic " + Base64.encodeToString(
                            (credentials[0] + ":" + credentials[1]).getBytes("UTF-8"), Base64.NO_WRAP);
                    continue;
                }
                if (code >= 400) {
                    throw new ZLNetworkException(code, url, null);
                }
                if (authorization != null) {
                    ourSignedInUrls.add(url);
                    creator.onAccepted();
                }
                final InputStream stream = connection.getInputStream();
                try {
                    return reader.read(stream);
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            throw new ZLNetworkException(0, url, e);
        }
    }

    /**
     * Forgets the signed-in session: the default Authenticator (which answers challenges by
     * itself) and the cookies. Returns the URLs that were loaded with credentials, and forgets them.
     */
    public static List<String> signOut() {
        Authenticator.setDefault(null);
        final CookieHandler cookies = CookieHandler.getDefault();
        if (cookies instanceof CookieManager) {
            ((CookieManager) cookies).getCookieStore().removeAll();
        }
        synchronized (ourSignedInUrls) {
            final List<String> urls = new ArrayList<String>(ourSignedInUrls);
            ourSignedInUrls.clear();
            return urls;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
        }
    }
}
