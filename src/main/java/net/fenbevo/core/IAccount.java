package net.fenbevo.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.net.http.HttpException;

/**
 * A user's account at the online service.
 */
public interface IAccount {

    /**
     * Returns the user's property of the given name, such as "user" or "primary_email", or null.
     */
    Object getProperty(String name);

    boolean isAuthenticated();

    ICredentialsBuilder newCredentialsBuilder();

    /**
     * Signs in with credentials made by this account's builder.
     */
    void authenticate(IProgressMonitor monitor, Object credentials)
            throws HttpException;

    /**
     * Signs out. The user's name and primary email stay known.
     */
    void unauthenticate(IProgressMonitor monitor) throws InterruptedException;

    interface ICredentialsBuilder {

        ICredentialsBuilder withUserName(String userName);

        ICredentialsBuilder withPassword(String password);

        Object buildCredentials();

    }

}
