package com.calvodex.eum.rabbitmq.datacollection;

public class RabbitMQAgentDC {
}
