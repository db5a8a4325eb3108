/*
 * Puts an RklAttestationInfo on the JMS queue named by property knox-activemq.queue, where
 * RklAttestationInfoListener picks it up.
 */
package ru.galtatra.cah.activemq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;

/**
 * Кладёт запрос на сертификаты в очередь ActiveMQ из knox-activemq.queue.
 */
@Component
public class RklAttestationInfoProducer {

    @Value("${knox-activemq.queue}")
    private String queue;

    private final JmsTemplate jmsTemplate;

    @Autowired
    public RklAttestationInfoProducer(@NonNull JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public void send(@NonNull RklAttestationInfo request) {
        // The template's message converter builds the message body; the call returns once the
        // message is sent, not once it is processed.
        jmsTemplate.convertAndSend(queue, request);
    }
}
