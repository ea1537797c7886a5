package com.adventnet.appmanager.server.framework.credentialManager;

public class CredentialsConversion {
}
