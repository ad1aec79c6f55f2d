/*
 * Looks up localized messages in resource bundles loaded from DMP-INF/i18n under the given data
 * directory. The locale is the current request user's own locale, or the JVM default. A missing
 * bundle or key yields !key!, and a bad format pattern yields ?key?, so callers get a string
 * instead of an exception.
 */
package com.ellelin.dmp.context;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The message formatter. Ask the formatter to find a translation for you from user's locale.
 */
public class DMPFormatter {
    private static final Logger LOG = LoggerFactory.getLogger(DMPFormatter.class);
    private String dataDirectory;

    public DMPFormatter(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    /**
     * Get localized message from resource bundle in user's locale.
     */
    public String getString(String bundleName, String key) {
        Locale locale = getUserLocale();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, getResourceLoader());
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            LOG.warn("Missing resource bundle: {}-{}-{}", bundleName, key, e.getMessage());
            // Marks the unresolved key, so a lookup of "title" shows !title! to the user.
            return '!' + key + '!';
        }
    }

    /**
     * Get localized message from resource bundle in user's locale,
     * formatted with the given parameters.
     */
    public String getFormattedString(String bundleName, String key, Object... params) {
        Locale locale = getUserLocale();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, getResourceLoader());
            String message = bundle.getString(key);
            // With no parameters, the pattern is returned raw and MessageFormat quoting is not
            // applied: "Can''t" stays doubled, but becomes "Can't" when any parameter is passed.
            if (params.length > 0) {
                MessageFormat formatter = new MessageFormat(message, locale);
                message = formatter.format(params);
            }
            return message;
        } catch (MissingResourceException e) {
            LOG.warn("Missing resource bundle: {}-{}-{}", bundleName, key, e.getMessage());
            return '!' + key + '!';
        } catch (IllegalArgumentException e) {
            LOG.error("Unable to format message", e);
            return '?' + key + '?';
        }
    }

    private ClassLoader getResourceLoader() {
        // Joined as a string with "/", so the data directory is used exactly as given to the
        // constructor.
        return ResourceLoader.getForDirectory(dataDirectory + "/DMP-INF/i18n");
    }

    private Locale getUserLocale() {
        Locale locale = null;
        // Reads the request context bound to the current thread, so this relies on a security
        // context being set for that request.
        DMPUserPrincipal principal = DMPRequestContextHolder.getContext().getSecurityContext().getUserPrincipal();
        if (principal != null) {
            locale = principal.getLocale();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }
}
