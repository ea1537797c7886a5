/*
 * Writes small monitor configuration XML files into a temporary directory, loads each into a
 * parser with loadConfiguration, and checks what the getters return afterwards. Loading comes
 * first, because the getters read what it parsed. The main test covers the type description,
 * discovery arguments with their value lists, base attributes, scalar attributes split by type,
 * and tables. The other two tests cover the pre-configuration parser and a file that is not XML.
 */
package com.adventnet.appmanager.server.framework.confparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfMonitorXMLParserTest {

    @TempDir
    File dir;

    @Test
    void loadsTypeArgumentsScalarsAndTables() throws Exception {
        File conf = new File(dir, "Redis.xml");
        // In the scalar block, 'used' has no Type and Archive='true' while 'role' has
        // Type='string', so the asserts below expect an attribute without a Type to be filed as
        // numeric and archived, and 'role' only as a string.
        Files.write(conf.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='Redis' Version='2' DCClass='a.B'/>"
                + "<ARGUMENTS><ARGUMENT Name='mode' Type='2'><VALUE Name='1' DisplayName='One'/></ARGUMENT></ARGUMENTS>"
                + "<BASEATTRIBUTES Availability='1' Health='2' ResponseTime='3'/>"
                + "<SCALAR Delimiter=':'><ATTRIBUTE Name='used' Units='MB' Archive='true'/><ATTRIBUTE Name='role' Type='string'/></SCALAR>"
                + "<TABLES><TABLE Name='Keys' PrimaryColumn='db'><ATTRIBUTE Name='count'/></TABLE></TABLES></MONITOR>").getBytes("UTF-8"));
        ConfMonitorXMLParser parser = new ConfMonitorXMLParser();
        parser.loadConfiguration(conf);

        assertEquals("a.B", parser.getTypeDescription().getProperty("DCClass"));
        Properties arg = (Properties) parser.getDiscoveryArguments().get(0);
        // ArgumentTypeList maps each VALUE's Name to its DisplayName, so '1' gives 'One'.
        assertEquals("One", ((Map) arg.get("ArgumentTypeList")).get("1"));
        // The base attributes come back in the order Availability, Health, ResponseTime.
        assertEquals(Arrays.asList("1", "2", "3"), parser.getBaseAttributes());
        Map scalars = parser.getScalarAttributes();
        assertEquals(":", scalars.get("SCALARDELIMITER"));
        assertEquals(Arrays.asList("used"), scalars.get("SCALARNUMERICNAMES"));
        assertEquals(Arrays.asList("used"), scalars.get("SCALARNUMERICARCHIVAL"));
        assertEquals(Arrays.asList("role"), scalars.get("SCALARSTRINGNAMES"));
        // Each table is a HashMap keyed by upper-case names; 'count' has no Type, so it is listed
        // as numeric.
        HashMap table = (HashMap) parser.getTableAttributes().get(0);
        assertEquals("Keys", table.get("NAME"));
        assertEquals("db", table.get("PRIMARYCOLUMN"));
        assertEquals(Arrays.asList("count"), table.get("NUMERICNAMES"));
    }

    @Test
    void preConfParserExposesTheLoadedTypeAndArguments() throws Exception {
        File conf = new File(dir, "Pre.xml");
        Files.write(conf.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='Pre' DisplayName='Pre Mon'/>"
                + "<ARGUMENTS><ARGUMENT Name='port' Type='1'/></ARGUMENTS></MONITOR>").getBytes("UTF-8"));
        PreConfMonitorXMLParser parser = new PreConfMonitorXMLParser();
        parser.loadConfiguration(conf);

        assertEquals("Pre Mon", parser.getTypeDescription().getProperty("DisplayName"));
        assertEquals("port", ((Properties) parser.getDiscoveryArguments().get(0)).getProperty("Name"));
    }

    @Test
    void reportsAFileThatIsNotXml() throws Exception {
        File conf = new File(dir, "broken.xml");
        Files.write(conf.toPath(), "not xml".getBytes("UTF-8"));
        assertThrows(ConfMonitorParseException.class, () -> new ConfMonitorXMLParser().loadConfiguration(conf));
    }
}
