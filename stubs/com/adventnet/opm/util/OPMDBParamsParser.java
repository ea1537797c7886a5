// Stand-in for the network-monitoring add-on's reader of its database_params.conf; the file has
// the same "key value" lines as the server's own, so it reads them the same way.
package com.adventnet.opm.util;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.IOException;

public class OPMDBParamsParser
{
    private final DBParamsParser params;

    private OPMDBParamsParser(DBParamsParser params)
    {
        this.params = params;
    }

    public static OPMDBParamsParser getInstance(File file) throws IOException
    {
        return new OPMDBParamsParser(DBParamsParser.getInstance(file));
    }

    public String getURL()
    {
        return params.getURL();
    }

    public String getUserName()
    {
        return params.getUserName();
    }

    public String getPassword()
    {
        return params.getPassword();
    }
}
