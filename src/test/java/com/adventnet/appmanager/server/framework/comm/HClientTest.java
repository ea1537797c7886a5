package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HClientTest {

    @Test
    void buildsAnEncodedQueryString() {
        Map params = new LinkedHashMap();
        assertEquals("", HClient.getQueryString(params));
        params.put("command", "Register_Me_MAS");
        params.put("host", "a b&c");
        assertEquals("?command=Register_Me_MAS&host=a+b%26c", HClient.getQueryString(params));
    }

    @Test
    void refusesACommandWithoutRequestProcessor() {
        Communication comm = new Communication("NoSuchCommand", 0L, "127.0.0.1", 8443, "TOAAM");
        assertThrows(CommException.class, () -> HClient.sendRequest(comm));
    }
}
