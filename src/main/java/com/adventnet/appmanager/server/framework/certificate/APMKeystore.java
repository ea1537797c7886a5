package com.adventnet.appmanager.server.framework.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * A keystore or truststore file of the server (JKS or PKCS12) opened with its password: read
 * entries, add certificates and keys, back the file up and save it. A missing file starts empty.
 */
public class APMKeystore {

    private final String path;
    private final char[] password;
    private final KeyStore keyStore;

    public APMKeystore(String path, String password) throws Exception {
        this.path = path;
        this.password = password == null ? new char[0] : password.toCharArray();
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        File file = new File(path);
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, this.password);
            } finally {
                in.close();
            }
        } else {
            keyStore.load(null, this.password);
        }
    }

    /** The keystore, or null when the file is missing or does not open with the password. */
    public static APMKeystore openKeystoreFile(String path, String password) {
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return new APMKeystore(path, password);
        } catch (Exception e) {
            return null;
        }
    }

    KeyStore getKeyStore() {
        return keyStore;
    }

    public Enumeration<String> getAliases() throws Exception {
        return keyStore.aliases();
    }

    public boolean isKeyEntry(String alias) throws Exception {
        return keyStore.isKeyEntry(alias);
    }

    public Certificate getCertificate(String alias) throws Exception {
        return keyStore.getCertificate(alias);
    }

    public Certificate[] getCertificateChain(String alias) throws Exception {
        return keyStore.getCertificateChain(alias);
    }

    public PrivateKey getKey(String alias, String keyPassword) throws Exception {
        Key key = keyStore.getKey(alias, keyPassword.toCharArray());
        return (PrivateKey) key;
    }

    public boolean contains(Certificate cert) throws Exception {
        return keyStore.getCertificateAlias(cert) != null;
    }

    public void setCertificateEntry(String alias, Certificate cert) throws Exception {
        keyStore.setCertificateEntry(alias, cert);
    }

    /** Stores the key protected by the keystore's own password. */
    public void setKeyEntry(String alias, PrivateKey key, Certificate[] chain) throws Exception {
        keyStore.setKeyEntry(alias, key, password, chain);
    }

    /** Copies the file beside itself as name_bak_time before a change. */
    public void backupKeystore() throws Exception {
        File file = new File(path);
        if (file.exists()) {
            Files.copy(file.toPath(), new File(path + "_bak_" + System.currentTimeMillis()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void saveKeystore() throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        try {
            keyStore.store(out, password);
        } finally {
            out.close();
        }
    }
}
