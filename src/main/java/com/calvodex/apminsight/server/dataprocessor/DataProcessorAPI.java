package com.calvodex.apminsight.server.dataprocessor;

/** Holds the data processor the product registers. */
public class DataProcessorAPI {

    private static DataProcessor processor = null;

    public static void init(DataProcessor dataProcessor) {
        processor = dataProcessor;
    }
}
