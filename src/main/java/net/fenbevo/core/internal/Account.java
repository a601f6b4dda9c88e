/*
 * Keeps one user's session with the sign-in service. authenticate posts URL-encoded credentials to
 * the signin path and loads the plain-text answer as Properties; unauthenticate drops the token
 * and posts it to signout. The token field alone decides isAuthenticated, while the properties map
 * holds the other answer keys for getProperty. Both network calls go through post, which reads the
 * base URL from a system property on each call, so setting that property redirects later requests
 * without a new Account.
 */
package net.fenbevo.core.internal;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.fenbevo.core.IAccount;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.fenbevo.core.net.http.HttpException;

/**
 * The account at the online sign-in service. Sign-in posts the user name and password as a form to
 * {@code <service>/signin}, which answers with the session token and the user's properties, one
 * {@code key=value} a line. Sign-out posts the token to {@code <service>/signout}.
 */
public class Account implements IAccount {

    /** The system property that sets the service's base URL. */
    public static final String SERVICE_URL_PROPERTY = "net.fenbevo.serviceUrl"; //$NON-NLS-1$

    private static final String DEFAULT_SERVICE_URL = "https://account.fenbevo.net/api"; //$NON-NLS-1$

    private final HttpClient client = HttpClient.newHttpClient();
    /**
     * A ConcurrentHashMap rejects null keys and values; the values put here come from
     * Properties.getProperty on names it listed itself, so they are never null.
     */
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    /**
     * Null means signed out. Because authenticate writes this volatile field after filling the
     * map, a thread that reads a token also sees the refreshed properties.
     */
    private volatile String token;

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public boolean isAuthenticated() {
        return token != null;
    }

    public ICredentialsBuilder newCredentialsBuilder() {
        return new ICredentialsBuilder() {
            private String userName;
            private String password;

            public ICredentialsBuilder withUserName(String userName) {
                this.userName = userName;
                return this;
            }

            public ICredentialsBuilder withPassword(String password) {
                this.password = password;
                return this;
            }

            // For user alice and password a&b this gives "user=alice&password=a%26b"; a field that
            // was never set encodes as empty.
            public Object buildCredentials() {
                return "user=" + encode(userName) + "&password=" //$NON-NLS-1$ //$NON-NLS-2$
                        + encode(password);
            }
        };
    }

    public void authenticate(IProgressMonitor monitor, Object credentials)
            throws HttpException {
        String body;
        try {
            // The credentials must be the String from buildCredentials, or the cast throws
            // ClassCastException; no session header is sent at sign-in.
            body = post("signin", (String) credentials, null); //$NON-NLS-1$
        } catch (InterruptedException e) {
            // The interface declares only HttpException, so an interrupted send is reported as a
            // cancellation.
            throw new OperationCanceledException();
        }
        Properties answer = new Properties();
        try {
            answer.load(new StringReader(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Old keys are cleared only after a successful answer, so a failed sign-in leaves earlier
        // properties in place. The token key is kept out of the map, and an answer with no token
        // line leaves the account signed out with new properties.
        properties.clear();
        for (String name : answer.stringPropertyNames()) {
            if (!name.equals("token")) //$NON-NLS-1$
                properties.put(name, answer.getProperty(name));
        }
        token = answer.getProperty("token"); //$NON-NLS-1$
    }

    public void unauthenticate(IProgressMonitor monitor)
            throws InterruptedException {
        String oldToken = token;
        // Token and properties are reset before the network call, so the account reads as signed
        // out even if the signout post fails.
        token = null;
        properties.keySet().retainAll(List.of("user", "primary_email")); //$NON-NLS-1$ //$NON-NLS-2$
        // A second sign-out sends no request.
        if (oldToken == null)
            return;
        try {
            post("signout", "", oldToken); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (HttpException e) {
            // A non-200 answer or network failure at signout is rethrown unchecked, because this
            // method declares only InterruptedException; local state is already cleared.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private String post(String path, String form, String session)
            throws HttpException, InterruptedException {
        String serviceUrl = System.getProperty(SERVICE_URL_PROPERTY,
                DEFAULT_SERVICE_URL);
        HttpRequest.Builder request = HttpRequest
                .newBuilder(URI.create(serviceUrl + "/" + path)) //$NON-NLS-1$
                .header("Content-Type", "application/x-www-form-urlencoded") //$NON-NLS-1$ //$NON-NLS-2$
                .POST(HttpRequest.BodyPublishers.ofString(form));
        // Only signout passes a session; signin sends none.
        if (session != null)
            request.header("Authorization", "Bearer " + session); //$NON-NLS-1$ //$NON-NLS-2$
        HttpResponse<String> response;
        try {
            response = client.send(request.build(),
                    HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            // No response came, so the code is NETWORK_ERROR rather than a status.
            throw new HttpException(HttpException.NETWORK_ERROR,
                    e.toString(), e);
        }
        // Any status other than 200, including other 2xx codes, counts as failure; the body is
        // dropped and the status becomes the exception's code.
        if (response.statusCode() != 200)
            throw new HttpException(response.statusCode(),
                    "HTTP " + response.statusCode(), null); //$NON-NLS-1$
        return response.body();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, //$NON-NLS-1$
                StandardCharsets.UTF_8);
    }

}
