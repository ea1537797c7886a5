// Stand-in for the framework's localized-string lookup: the server's messages bundle
// (NmsResources[_<locale>].properties on the class path; the system locale's until a locale is
// loaded) when there is one, else the key itself.
package com.adventnet.management.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdventNetResourceBundle
{
    private static final AdventNetResourceBundle instance = new AdventNetResourceBundle();
    private static Locale systemLocale = Locale.getDefault();
    private ResourceBundle bundle;
    private boolean loaded;

    public static AdventNetResourceBundle getInstance()
    {
        return instance;
    }

    public static void setSystemLocale(String locale)
    {
        systemLocale = toLocale(locale);
        instance.loadBundleForLocale(locale);
    }

    public synchronized void loadBundleForLocale(String locale)
    {
        loaded = true;
        try
        {
            bundle = ResourceBundle.getBundle("NmsResources", toLocale(locale));
        }
        catch (MissingResourceException e)
        {
            bundle = null;
        }
    }

    public synchronized String getString(String key)
    {
        if (!loaded)
        {
            loadBundleForLocale(null);
        }
        if (bundle != null && key != null)
        {
            try
            {
                return bundle.getString(key);
            }
            catch (MissingResourceException e)
            {
            }
        }
        return key;
    }

    private static Locale toLocale(String locale)
    {
        if (locale == null)
        {
            return systemLocale;
        }
        String[] parts = locale.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
