// Stand-in for the charting framework's failure to produce a dataset.
package com.adventnet.awolf.data;

public class DatasetProduceException extends Exception
{
    public DatasetProduceException(String message)
    {
        super(message);
    }
}
