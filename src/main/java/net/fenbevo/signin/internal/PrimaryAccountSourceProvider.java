package net.fenbevo.signin.internal;

import java.util.Map;

import net.fenbevo.core.IAccount;
import net.fenbevo.core.internal.Account;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * Provides the primary account, created once, to command handlers as the variable
 * {@value #PRIMARY_ACCOUNT}.
 */
public class PrimaryAccountSourceProvider extends AbstractSourceProvider {

    public static final String PRIMARY_ACCOUNT = "net.fenbevo.ui.primaryAccount"; //$NON-NLS-1$

    private final IAccount account = new Account();

    public Map<String, Object> getCurrentState() {
        return Map.of(PRIMARY_ACCOUNT, account);
    }

    public String[] getProvidedSourceNames() {
        return new String[] { PRIMARY_ACCOUNT };
    }

    public void dispose() {
    }

}
