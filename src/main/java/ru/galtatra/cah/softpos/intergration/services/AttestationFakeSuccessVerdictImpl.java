package ru.galtatra.cah.softpos.intergration.services;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.galtatra.softpos.attestation.AttestationSamsungManager;
import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;
import ru.galtatra.softpos.attestation.responce.NonceResponce;

@Service
@Qualifier("fakeAttestationManager")
/// NOTE: Заглушкиа для автоматической передачи вердикта
public class AttestationFakeSuccessVerdictImpl implements AttestationSamsungManager {
    /**
     * Canned verdict JSON with status OK and verdict Yes. Its fields are constant, so they never
     * echo the nonce or chip id the caller supplies.
     */
    private static final String VERDICT_FAKE_RESPONSE = "{\"MAC\": \"674CAE338C475C327DECE8FE902C2E5935FCE46767300028B4AFCD9A8BF2BA91\", \"IMEI\": \"CFD441C3B9D500775314F669F042E64D9BE9C993E1DB3103F05B7D2C9987ACE2\", \"nonce\": \"E8C6089A1D2AB72C3877536575C91FF28DFD694D102B912E8C416F2544CE8381\", \"chipId\": \"005088E7144AB24DB6050000\", \"status\": \"OK\", \"kapMode\": null, \"nonce32\": null, \"verdict\": \"Yes\", \"version\": \"8\", \"tamperBit\": \"0\", \"PackageName\": \"ru.galtatra.enrollapp\", \"createdDate\": \"Tue Oct 22 11:19:21 UTC 2019\", \"updatedDate\": \"Tue Oct 22 11:19:22 UTC 2019\", \"measurements\": \"210F66407C8CB855D1FA3897786BD56F6A6D31A4519022F1FDBD058F2C6995AD5C7FD735B4DDFCF17C941D9EC70283B4995C6B535C0B509F0DD88461270E662F8660CCA11EE5E6F38C337CD56D3628409489FFEE40B8617DAE44C2E20B1A1CAC7D46B0129E333E95C241991BFF0F795568AB4003293210857E04B0BC90820E7FB02445342B8C2C511596E896B2D615227BACD264C6F378FB22C57E8BD076558C91E7AB0CAE3BCC9E91E6097F78E87849B406CD618ECC18CF7FDC9FEEEDAE9334\", \"PackageDigest\": \"EE4B13F79D10EC48D1CB34A7A84A5D0CC0FED242D5B2A8E8532C4709F4A0A5AB\", \"PackageVersion\": \"103\", \"ucmOdeVenderId\": null, \"reasonVerdictNo\": {}, \"CertificateDigest\": \"82D185CE964DE148B83C86B14D7242B2446655D13F72ACFAC57982C00C7E4B3F\", \"PackageDigestCount\": 1, \"ucmOdePluginSignature\": null, \"CertificateDigestCount\": 1}";

    /**
     * Returns null instead of a nonce, so any caller that uses the result must handle null.
     */
    public NonceResponce requestNonceFromSamsungAttestationServer() throws AttestationValidException {
        return null;
    }

    @Override
    public AttestationResultResponce requestBlobFromSamsungAttestationServer(String nonce, String chipId) throws AttestationValidException {
        return new AttestationResultResponce(VERDICT_FAKE_RESPONSE);
    }
}
