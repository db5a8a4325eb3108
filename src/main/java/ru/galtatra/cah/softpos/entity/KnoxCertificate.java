/*
 * JPA entity for the knox_certificates table, with one row per certificate request identified by a
 * uuid. It records when the request was made and answered, the RKL and SSL certificate texts
 * stored as large objects, an error message, and two flags with timestamps for transfer and
 * confirmation. The repository's queries move rows through these states by uuid: an answered row
 * can be marked transferred, and only a transferred row can then be marked confirmed.
 */
package ru.galtatra.cah.softpos.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

@Entity
@Table(name = "knox_certificates")
public class KnoxCertificate {

	/**
	 * Filled by the database identity column on insert, so it is null until the entity is
	 * persisted.
	 */
	@Id
	@Column(name = "__id__")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@NonNull
	@Column(name = "uuid")
	private String uuid;

	@Column(name = "request_time")
	@NonNull
	private Date requestTime;

	/**
	 * A null value means no response yet. The repository selects and bulk-updates only rows where
	 * this is set.
	 */
	@Nullable
	@Column(name = "response_time")
	private Date responseTime;

	@Nullable
	@Column(name = "cert_rkl")
	@Lob
	private String cert_rkl; // сертификат RKL

	@Nullable
	@Column(name = "cert_ssl")
	@Lob
	private String cert_ssl; // сертификат SSL

	/**
	 * Set together with transferTime by the bulk transfer update rather than through the setter.
	 */
	@Column(name = "is_transfered")
	private boolean isTransfered;

	@Column(name = "transfer_time")
	@Nullable
	private Date transferTime;

	/**
	 * Set with confirmTime by the bulk confirm update, which only touches rows already marked
	 * transferred.
	 */
	@Column(name = "is_confirmed")
	private boolean isConfirmed;

	@Column(name = "confirm_time")
	@Nullable
	private Date confirmTime;

	@Column(name = "exception_message")
	@Nullable
	private String exceptionMessage;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@NonNull
	public String getUuid() {
		return uuid;
	}

	public void setUuid(@NonNull String uuid) {
		this.uuid = uuid;
	}

	@NonNull
	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(@NonNull Date requestTime) {
		this.requestTime = requestTime;
	}

	@Nullable
	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(@Nullable Date responseTime) {
		this.responseTime = responseTime;
	}

	@Nullable
	public String getCert_rkl() {
		return cert_rkl;
	}

	public void setCert_rkl(@Nullable String cert_rkl) {
		this.cert_rkl = cert_rkl;
	}

	@Nullable
	public String getCert_ssl() {
		return cert_ssl;
	}

	public void setCert_ssl(@Nullable String cert_ssl) {
		this.cert_ssl = cert_ssl;
	}

	public boolean isTransfered() {
		return isTransfered;
	}

	public void setTransfered(boolean transfered) {
		isTransfered = transfered;
	}

	@Nullable
	public Date getTransferTime() {
		return transferTime;
	}

	public void setTransferTime(@Nullable Date transferTime) {
		this.transferTime = transferTime;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setConfirmed(boolean confirmed) {
		isConfirmed = confirmed;
	}

	@Nullable
	public Date getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(@Nullable Date confirmTime) {
		this.confirmTime = confirmTime;
	}

	@Nullable
	public String getExceptionMessage()
	{
		return exceptionMessage;
	}

	public void setExceptionMessage(@Nullable String exceptionMessage)
	{
		this.exceptionMessage = exceptionMessage;
	}
}
