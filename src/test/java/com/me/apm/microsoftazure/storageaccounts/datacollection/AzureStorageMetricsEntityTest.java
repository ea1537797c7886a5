package com.me.apm.microsoftazure.storageaccounts.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AzureStorageMetricsEntityTest {

    /** The keys the table SDK reads to address the row. */
    @Test
    void constructorKeysAddressTheRow() {
        AzureStorageMetricsEntity entity = new AzureStorageMetricsEntity("20240105T1000", "user;All");
        assertEquals("20240105T1000 user;All", entity.getPartitionKey() + " " + entity.getRowKey());
    }
}
