/*
 * Spring Data repository for KnoxCertificate rows, with JPQL queries that look up answered rows by
 * uuid and bulk-mark them transferred and then confirmed. The two update queries are @Modifying
 * bulk statements: they bypass entities already loaded in the persistence context and must run
 * inside a transaction.
 */
package ru.galtatra.cah.softpos.entity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Repository;

@Repository
public interface KnoxCertificateRepository extends JpaRepository<KnoxCertificate, Long> {

	/**
	 * Returns answered but unconfirmed rows among the given uuids. Rows already marked transferred
	 * are still included.
	 */
	@Query(value = "select knox from KnoxCertificate knox where knox.isConfirmed = false and knox.responseTime is not null " +
			"  and knox.uuid in (?1)")
	List<KnoxCertificate> findKnoxCertificatesForTransferByUUIDs(@NonNull List<String> uuids);

	@Query(value = "update KnoxCertificate knox set knox.transferTime = ?1, knox.isTransfered = true " +
			" where knox.uuid in (?2) and knox.responseTime is not null")
	@Modifying
	void updateTransferCertificatesByUUIDs(@NonNull Date transferTime, @NonNull List<String> uuids);

	/**
	 * Only rows that are answered and already transferred are confirmed. Other uuids in the list
	 * are left unchanged without error.
	 */
	@Query(value = "update KnoxCertificate knox set knox.confirmTime = ?1, knox.isConfirmed = true" +
			" where knox.uuid in (?2) and knox.responseTime is not null " +
			" and knox.isTransfered = true")
	@Modifying
	void updateConfirmCertificatesByUUIDs(@NonNull Date confirmTime, @NonNull List<String> uuids);

	/**
	 * Derived query: returns null when no row has this uuid, and throws if more than one does.
	 */
	KnoxCertificate findKnoxCertificateByUuid(@NonNull String uuid);
}
