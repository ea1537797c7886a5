// Stand-in for the charting framework's dataset source: the web pages' chart tags ask it for the
// dataset to draw, passing the request parameters.
package com.adventnet.awolf.data;

import java.util.Map;

public interface DatasetProducer
{
    public Object produceDataset(Map params) throws DatasetProduceException;
}
