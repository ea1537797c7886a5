package com.calvodex.eum.adm.discovery;

public interface ApplicationProtocolListener {
}
