package com.adventnet.appmanager.server.framework.certificate;

public class DEROrCRTCertificateChainBuilder {
}
