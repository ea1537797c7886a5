/*
 * Encrypts a report PDF in place when the global reportPDFPassword is set. PdfStamper writes an
 * encrypted copy to the same path plus ".tmp", then the original is deleted and the copy is
 * renamed over it.
 */
package com.calvodex.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.adventnet.appmanager.util.DBUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

/** Protects a scheduled report PDF in place with the password of the global setting reportPDFPassword; no password, no change. */
public class EncryptPDF {

    public void doEncryptPDF(File pdfFile) throws Exception {
        String password = DBUtil.getGlobalConfigValue("reportPDFPassword");
        if (password == null || password.length() == 0) {
            return;
        }
        File tmp = new File(pdfFile.getPath() + ".tmp");
        FileInputStream in = new FileInputStream(pdfFile);
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            PdfStamper stamper = new PdfStamper(new PdfReader(in), out);
            // The one password serves as both user and owner password, the only permission granted
            // is printing, and the encryption is standard 128-bit.
            stamper.setEncryption(password.getBytes("UTF-8"), password.getBytes("UTF-8"), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
            stamper.close();
        } finally {
            in.close();
            out.close();
        }
        // If the delete fails, the rename is never tried and the unencrypted original stays in
        // place, leaving the .tmp copy beside it.
        if (!pdfFile.delete() || !tmp.renameTo(pdfFile)) {
            throw new java.io.IOException("Unable to replace " + pdfFile);
        }
    }
}
