// Stand-in for the licence framework's view of the installed licence. It holds no licence:
// no user, company, type, category, version, module or expiry, and every validation is refused.
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Wield
{
    private static final Wield instance = new Wield();

    public static Wield getInstance()
    {
        return instance;
    }

    public String getUserName()
    {
        return null;
    }

    public String getCompanyName()
    {
        return null;
    }

    public String getUserType()
    {
        return null;
    }

    public String getProductCategoryString()
    {
        return null;
    }

    public String getProductVersion()
    {
        return null;
    }

    public String getEvaluationExpiryDate()
    {
        return null;
    }

    public int getEvaluationDays()
    {
        return 0;
    }

    public Properties getModuleProperties(String module)
    {
        return null;
    }

    /** No licence is loaded. */
    public boolean isBare()
    {
        return true;
    }

    /** Refused: there is no licence to validate. */
    public boolean validateInvoke(String title, String home, boolean showDialog, String licenceFolder, boolean silent)
    {
        return false;
    }
}
