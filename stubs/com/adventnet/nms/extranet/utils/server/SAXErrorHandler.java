// Stand-in for the framework's XML parse error handler: warnings and errors are logged, fatal
// errors end the parse.
package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.util.NmsLogMgr;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXErrorHandler implements ErrorHandler
{
    public void warning(SAXParseException e)
    {
        NmsLogMgr.MISCERR.log("XML warning at line " + e.getLineNumber() + ": " + e.getMessage(), 2);
    }

    public void error(SAXParseException e)
    {
        NmsLogMgr.MISCERR.fail("XML error at line " + e.getLineNumber() + ": " + e.getMessage(), null);
    }

    public void fatalError(SAXParseException e) throws SAXException
    {
        throw e;
    }
}
