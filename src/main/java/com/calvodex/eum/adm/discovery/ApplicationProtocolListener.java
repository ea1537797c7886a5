package com.calvodex.eum.adm.discovery;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/** A collector that can name the connections its application holds, for dependency discovery. */
public interface ApplicationProtocolListener {

    /** {"CONNECTION_DETAILS": {protocol: [one map per connection]}}. */
    Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties props) throws Exception;
}
