package com.calvodex.eum.redis.datacollection;

public class RedisEUMDataCollector {
}
