/*
 * Runs one background request to the store's personal feed using the saved credentials. It parses
 * the reply into Feed, either directly or after following a single temporary redirect by hand.
 * When the parse yields a valid user, it writes the credentials and the customer's name back to
 * preferences. A caller constructs it on a thread that can read preferences and then executes it.
 * The request runs in doInBackground.
 */
package cz.cynobex.mobile.app.palm.xml;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLParser extends AsyncTask<Void, Void, Void> {

    final WeakReference<Context> weakContext;
    final String username;
    final String password;

    public XMLParser(Context context) {
        // Holds the application context weakly rather than the caller's context. The username and
        // password are read here, on the constructing thread, so the background work uses this
        // snapshot.
        this.weakContext = new WeakReference<>(context.getApplicationContext());
        this.username = PreferenceUtil.getUsername(context);
        this.password = PreferenceUtil.getPassword(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Feed feed = null;
        try {
            final URL url = new URL("https://api.ebookstore.example/web/opds/p/moje-knihy");
            // This replaces the process-wide default authenticator, which answers the store's
            // https challenges with the captured credentials, and no other host's.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (!"https".equalsIgnoreCase(getRequestingProtocol())
                            || !url.getHost().equalsIgnoreCase(getRequestingHost())) {
                        return null;
                    }
                    return new PasswordAuthentication(username,
                            password.toCharArray());
                }
            });
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            // Redirects are turned off so that the 302 branch below can see the Location and
            // Set-Cookie headers itself.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            Log.w("XMLParser", "" + connection.getResponseCode() + " ; " + connection.getResponseMessage());

            // follow the redirect by hand, passing on the session cookie
            if ( connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ) {
                String location = connection.getHeaderField("Location");
                String cookies = connection.getHeaderField("Set-Cookie");

                // Resolving against the original URL lets a relative Location such as a bare path
                // reach the same host.
                URL target = new URL(url, location);

                HttpURLConnection con = (HttpURLConnection) target.openConnection();
                // The session cookie goes out only when the redirect stays on https and on the
                // original host. A target anywhere else is requested without it.
                if ("https".equalsIgnoreCase(target.getProtocol())
                        && url.getHost().equalsIgnoreCase(target.getHost())) {
                    con.setRequestProperty("Cookie", cookies);
                }

                InputStream is = con.getInputStream();
                Serializer serializer = new Persister();
                // The false flag makes the Simple parser non-strict, so elements and attributes
                // not declared in Feed are ignored rather than failing the read.
                feed = serializer.read(Feed.class, is, false);
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                feed = new Persister().read(Feed.class, connection.getInputStream(), false);
            }

            // Preferences are written only after a valid parse and only while the context is still
            // reachable. Otherwise the previously stored values stay as they were.
            if (feed != null && feed.isValid() && weakContext.get() != null) {
                Context ctx = weakContext.get();
                PreferenceUtil.setUsername(ctx, username);
                PreferenceUtil.setPassword(ctx, password);
                // The stored name is the description with line breaks removed and the ends
                // trimmed.
                PreferenceUtil.setCustomerFullName(ctx, feed.user.getFullName());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("XMLParser", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("XMLParser", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XMLParser", e.getMessage());
        }

        return null;
    }

    /**
     * Decodes the whole stream as UTF-8 into a string, reading bufferSize characters at a time.
     */
    public static String readToString(InputStream is, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder out = new StringBuilder();
        try {
            Reader in = new InputStreamReader(is, "UTF-8");
            try {
                for (; ; ) {
                    int charsRead = in.read(buffer, 0, buffer.length);
                    // A negative count from read marks the end of the stream.
                    if (charsRead < 0)
                        break;
                    out.append(buffer, 0, charsRead);
                }
            } finally {
                in.close();
            }
        } catch (UnsupportedEncodingException ex) {
        } catch (IOException ex) {
        }
        return out.toString();
    }


}
