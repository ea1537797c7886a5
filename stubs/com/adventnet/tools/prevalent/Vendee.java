// Stand-in for the licence framework's licensee details. It holds no licence and so no expiry.
package com.adventnet.tools.prevalent;

import java.util.Date;

public class Vendee
{
    private static final Vendee instance = new Vendee();

    public static Vendee getInstance()
    {
        return instance;
    }

    public Date getEvaluationExpiryDate()
    {
        return null;
    }
}
