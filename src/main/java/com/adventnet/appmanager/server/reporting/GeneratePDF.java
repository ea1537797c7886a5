/* Writes the PDF report of a rediscovery that is mailed to the administrator: the discovery's name, times and
 * counts, then its table of devices and the services found on each. */
package com.adventnet.appmanager.server.reporting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

public class GeneratePDF {

    /** The report goes to webclient/temp under the server's home; returns its path, null when it could not be written. */
    public String generatePdfForRediscoveryInfo(Document doc, Map map) {
        // String.valueOf gives "null" when no discovery name is present.
        String name = String.valueOf(map.get("discoveryName"));
        File dir = new File(System.getProperty("webnms.rootdir", "."), "webclient" + File.separator + "temp");
        dir.mkdirs();
        // Any character other than a letter, digit, "_" or "-" becomes "_". For example, "Office
        // LAN" gives Rediscovery_Office_LAN_<millis>.pdf, and the milliseconds keep repeated
        // reports of the same discovery apart.
        File file = new File(dir, "Rediscovery_" + name.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + System.currentTimeMillis() + ".pdf");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The writer must be bound to the document before open.
            PdfWriter.getInstance(doc, out);
            doc.open();
            doc.add(new Paragraph("Discovery : " + name));
            Map times = (Map) map.get("discoveryTimeMap");
            if (times != null) {
                // STARTTIME and ENDTIME must be Numbers holding epoch milliseconds. A missing
                // value throws, and the method then returns null.
                doc.add(new Paragraph("Started : " + new Date(((Number) times.get("STARTTIME")).longValue()) + "    Ended : "
                        + new Date(((Number) times.get("ENDTIME")).longValue())));
            }
            doc.add(new Paragraph("Devices added : " + map.get("noOfAddedDevices") + "    Applications added : " + map.get("noOfAddedApplications")));
            doc.add(new Paragraph(" "));
            List headers = (List) map.get("tableHeaders");
            Map rows = (Map) map.get("tableElements");
            if (headers != null && !headers.isEmpty()) {
                // The header count fixes the column count. Every row is padded with "" or cut to
                // that many cells so the cells stay aligned, and a row that is not a List becomes
                // a row of blanks.
                PdfPTable table = new PdfPTable(headers.size());
                for (int i = 0; i < headers.size(); i++) {
                    table.addCell(String.valueOf(headers.get(i)));
                }
                // Rows appear in the iteration order of the tableElements map.
                for (Iterator it = rows == null ? null : rows.values().iterator(); it != null && it.hasNext();) {
                    Object row = it.next();
                    List cells = row instanceof List ? (List) row : null;
                    for (int i = 0; i < headers.size(); i++) {
                        table.addCell(cells != null && i < cells.size() && cells.get(i) != null ? String.valueOf(cells.get(i)) : "");
                    }
                }
                doc.add(table);
            }
            doc.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            AMLog.debug("GeneratePDF : rediscovery report of " + name + " not written : " + e.getMessage());
            if (doc.isOpen()) {
                try {
                    doc.close();
                } catch (Exception ignored) {
                }
            }
            // A partly written file is deleted only when its stream was opened.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                file.delete();
            }
            return null;
        }
    }
}
