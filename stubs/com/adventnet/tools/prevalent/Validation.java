// Stand-in for the licence framework's licence-file validation. It refuses every licence file
// and installs none.
package com.adventnet.tools.prevalent;

public class Validation
{
    private static final Validation instance = new Validation();

    public static Validation getInstance()
    {
        return instance;
    }

    /** Refused: no licence file is accepted. */
    public boolean doValidation(String home, String user, String licenceFile, boolean showDialog, boolean silent)
    {
        return false;
    }

    /** Installs nothing: only a validated licence could be copied, and none is. */
    public boolean copyLicenseFile(String home, String licenceFile)
    {
        return false;
    }
}
