/*
 * Queries one Azure storage table per call through the shared read helper. Each entity written
 * since roughly the last poll interval comes back as a Properties row holding its property values
 * plus its Timestamp. getEventLogs reshapes those rows into fixed six-column vectors. The class
 * keeps no state between calls, so the single shared instance serves whatever account the
 * Properties name.
 */
package com.calvodex.eum.windowsazure.datacollection.util;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.DynamicTableEntity;
import com.microsoft.azure.storage.table.EntityProperty;
import com.microsoft.azure.storage.table.TableQuery;

/**
 * Reads the Azure diagnostics tables of a role's storage account (StorageAccountName,
 * StorageAccountKey): trace logs (WADLogsTable), diagnostic infrastructure logs
 * (WADDiagnosticInfrastructureLogsTable) and Windows event logs (WADWindowsEventLogsTable), the
 * rows written since the last poll (pollinterval seconds, default 300).
 */
public class WindowsAzureLogAccess {

    private static final WindowsAzureLogAccess instance = new WindowsAzureLogAccess();

    public static WindowsAzureLogAccess getInstance() {
        return instance;
    }

    public Vector<Properties> getTraceLogs(Properties props) {
        return read(props, "WADLogsTable");
    }

    public Vector<Properties> getDiagnosticInfraStructureLogs(Properties props) {
        return read(props, "WADDiagnosticInfrastructureLogsTable");
    }

    /** Event rows as columns Channel, EventId, ProviderName, Level, Timestamp, Description. */
    public Vector<Vector<String>> getEventLogs(Properties props) {
        Vector<Properties> rows = read(props, "WADWindowsEventLogsTable");
        // A null from read, meaning any failure, is passed on unchanged, unlike the empty vector
        // returned when there are simply no rows.
        if (rows == null) {
            return null;
        }
        Vector<Vector<String>> events = new Vector<Vector<String>>();
        for (Properties row : rows) {
            Vector<String> event = new Vector<String>();
            for (String col : new String[]{"Channel", "EventId", "ProviderName", "Level", "Timestamp", "Description"}) {
                // A column missing from a row becomes an empty string, so every event has exactly
                // six entries in the same order.
                event.add(row.getProperty(col, ""));
            }
            events.add(event);
        }
        return events;
    }

    private Vector<Properties> read(Properties props, String table) {
        try {
            CloudStorageAccount account = CloudStorageAccount.parse("DefaultEndpointsProtocol=https;AccountName="
                    + props.getProperty("StorageAccountName") + ";AccountKey=" + props.getProperty("StorageAccountKey"));
            CloudTable t = account.createCloudTableClient().getTableReference(table);
            // pollinterval is in seconds, and the default 300 looks back five minutes. A
            // non-numeric value throws, which makes read return null.
            long since = System.currentTimeMillis() - Long.parseLong(props.getProperty("pollinterval", "300")) * 1000L;
            // Diagnostics partition keys are "0" followed by the .NET tick count of the minute.
            String fromKey = "0" + ((since - since % 60000L) * 10000L + 621355968000000000L);
            // since is floored to the whole minute and scaled from milliseconds by 10000 before
            // the offset is added. The filter then compares these zero-prefixed key strings,
            // starting at the partition of that minute.
            TableQuery<DynamicTableEntity> query = TableQuery.from(DynamicTableEntity.class)
                    .where(TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.GREATER_THAN_OR_EQUAL, fromKey));
            Vector<Properties> rows = new Vector<Properties>();
            for (DynamicTableEntity e : t.execute(query)) {
                Properties row = new Properties();
                // Timestamp is set first. String.valueOf turns a null value into text, because
                // Properties cannot store null.
                row.setProperty("Timestamp", String.valueOf(e.getTimestamp()));
                for (Map.Entry<String, EntityProperty> p : e.getProperties().entrySet()) {
                    row.setProperty(p.getKey(), String.valueOf(p.getValue().getValueAsString()));
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            // Any failure, from a bad key to a network error, discards the rows read so far and
            // yields null.
            return null;
        }
    }
}
