/*
 * One finance service with an id, a code, a display name, a description and a seq number. Every
 * field is a nullable wrapper or string, and nothing here sorts by seq.
 */
package com.zallario.ehome.model;

public class FinanceServiceVo {

	private Integer id;
	private String serviceCode;
	private String serviceName;
	private String description;
	private Integer seq;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}
}
