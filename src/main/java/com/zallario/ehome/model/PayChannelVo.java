/*
 * Describes one payment channel through identifying and display text, integer type codes, ordering
 * and priority values, and creation details. Every field is a boxed type or a String behind a
 * plain accessor pair, so any of them can be null. Nothing here parses, converts or validates the
 * values. The class is Serializable with a fixed version id.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class PayChannelVo implements Serializable{
	/**
	 * A fixed serial version id means changing this number makes previously serialized channel
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = -6509973529072068761L;
	private Integer channelId;
	private String channelCode;
	private String channelName;
	/**
	 * channelState, channelRefundVirtual, channelInteractType and channelPriorityLevel are
	 * strings, while type, sequence, open type and bank type are Integers. Callers must compare
	 * each by its own kind, for example with equals on the strings rather than numeric comparison.
	 */
	private String channelState;
	private String channelLogo;
	private String channelDesc;
	/**
	 * channelImplClass is held as plain text; this class never loads or checks a class by that
	 * name.
	 */
	private String channelImplClass;
	private Integer channelType;
	/**
	 * channelSeq has no default, so any ordering by it must allow for null.
	 */
	private Integer channelSeq;
	private String channelVersion;
	private String channelRefundVirtual;
	private String channelInteractType;
	private String channelPriorityLevel;
	private Integer channelOpenType;
	private Integer channelBankType;
	/**
	 * createDate is a Long with no unit or conversion applied here. A null stays null, and
	 * unboxing it into a long throws NullPointerException.
	 */
	private Long createDate;
	private Integer createBy;

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelState() {
		return channelState;
	}

	public void setChannelState(String channelState) {
		this.channelState = channelState;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}

	public String getChannelDesc() {
		return channelDesc;
	}

	public void setChannelDesc(String channelDesc) {
		this.channelDesc = channelDesc;
	}

	public String getChannelImplClass() {
		return channelImplClass;
	}

	public void setChannelImplClass(String channelImplClass) {
		this.channelImplClass = channelImplClass;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}

	public Integer getChannelSeq() {
		return channelSeq;
	}

	public void setChannelSeq(Integer channelSeq) {
		this.channelSeq = channelSeq;
	}

	public String getChannelVersion() {
		return channelVersion;
	}

	public void setChannelVersion(String channelVersion) {
		this.channelVersion = channelVersion;
	}

	public String getChannelRefundVirtual() {
		return channelRefundVirtual;
	}

	public void setChannelRefundVirtual(String channelRefundVirtual) {
		this.channelRefundVirtual = channelRefundVirtual;
	}

	public String getChannelInteractType() {
		return channelInteractType;
	}

	public void setChannelInteractType(String channelInteractType) {
		this.channelInteractType = channelInteractType;
	}

	public String getChannelPriorityLevel() {
		return channelPriorityLevel;
	}

	public void setChannelPriorityLevel(String channelPriorityLevel) {
		this.channelPriorityLevel = channelPriorityLevel;
	}

	public Integer getChannelOpenType() {
		return channelOpenType;
	}

	public void setChannelOpenType(Integer channelOpenType) {
		this.channelOpenType = channelOpenType;
	}

	public Integer getChannelBankType() {
		return channelBankType;
	}

	public void setChannelBankType(Integer channelBankType) {
		this.channelBankType = channelBankType;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public Integer getCreateBy() {
		return createBy;
	}

	public void setCreateBy(Integer createBy) {
		this.createBy = createBy;
	}


}
