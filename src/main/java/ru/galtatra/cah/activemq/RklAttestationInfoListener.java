/*
 * Receives each RklAttestationInfo from the JMS queue named by property knox-activemq.queue and
 * passes it straight to IntegrationManager.processingRequestFromQueue. RklAttestationInfoProducer
 * sends to the queue named by the same property.
 */
package ru.galtatra.cah.activemq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfo;
import ru.galtatra.cah.softpos.manager.IntegrationManager;

/**
 * Читает запросы из очереди knox-activemq.queue и передаёт их на обработку.
 */
@Component
public class RklAttestationInfoListener {

    private final IntegrationManager integrationManager;

    @Autowired
    public RklAttestationInfoListener(@NonNull IntegrationManager integrationManager) {
        this.integrationManager = integrationManager;
    }

    /**
     * Spring's listener container calls this on its own thread, apart from whoever put the request
     * on the queue.
     */
    @JmsListener(destination = "${knox-activemq.queue}")
    public void receive(RklAttestationInfo attestationInfo) {
        integrationManager.processingRequestFromQueue(attestationInfo);
    }
}
