/*
 * Spring configuration that enables JPA repositories and entity scanning for the entity package,
 * turns on AspectJ proxies, scans both package roots for components and loads knox.properties from
 * the classpath. It provides a RestTemplateBuilder bean and picks which AttestationSamsungManager
 * implementation to expose, based on a private flag.
 */
package ru.galtatra.cah.softpos;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

import ru.galtatra.cah.softpos.intergration.services.AttestationFakeSuccessVerdictImpl;
import ru.galtatra.softpos.attestation.AttestationSamsungManager;
import ru.galtatra.softpos.attestation.AttestationSamsungManagerImpl;

/**
 * Класс конфигурации.
 */
@Configuration
@EnableJpaRepositories(basePackages = "ru.galtatra.cah.softpos.entity")
@EntityScan(basePackages = "ru.galtatra.cah.softpos.entity")
@EnableAspectJAutoProxy
@ComponentScan(basePackages = {"ru.galtatra.softpos", "ru.galtatra.cah"})
@PropertySource("classpath:knox.properties")
public class CahKnoxConfig
{
    // When true, the stub manager with a fixed verdict is built. It starts false and nothing in
    // this class changes it, so the real manager is used.
    private boolean fakeSamsungAttestation = false;

    @Bean
    public RestTemplateBuilder restTemplateBuilder()
    {
        return new RestTemplateBuilder();
    }

    /**
     * Настраиваем менджер аттестации самсунг
     */
    @Bean
    public AttestationSamsungManager attestationSamsungManager()
    {
        if (fakeSamsungAttestation)
            return new AttestationFakeSuccessVerdictImpl();
        // Inside a @Configuration class this call goes through Spring's proxy, so the singleton
        // builder bean is passed in rather than a second instance.
        return new AttestationSamsungManagerImpl(restTemplateBuilder());
    }

}
