/*
 * Describes one finance service item: its name, an interest rate range, a term range, apply
 * conditions and a loan amount range. Each range is a min and max pair held in nullable wrappers.
 * The setters store values as given, and nothing here keeps min at or below max.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class FinanceServiceItemVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String serviceItemName;
	/**
	 * Rates are Double while loan amounts are Integer, so amounts carry no fractional part.
	 */
	private Double minRate;
	private Double maxRate;
	// minDate, maxDate: years
	private Integer minDate;
	private Integer maxDate;
	private String applyCondition;
	private Integer minLoanAmount;
	private Integer maxLoanAmount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getServiceItemName() {
		return serviceItemName;
	}

	public void setServiceItemName(String serviceItemName) {
		this.serviceItemName = serviceItemName;
	}

	public Double getMinRate() {
		return minRate;
	}

	public void setMinRate(Double minRate) {
		this.minRate = minRate;
	}

	public Double getMaxRate() {
		return maxRate;
	}

	public void setMaxRate(Double maxRate) {
		this.maxRate = maxRate;
	}

	public Integer getMinDate() {
		return minDate;
	}

	public void setMinDate(Integer minDate) {
		this.minDate = minDate;
	}

	public Integer getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Integer maxDate) {
		this.maxDate = maxDate;
	}

	public String getApplyCondition() {
		return applyCondition;
	}

	public void setApplyCondition(String applyCondition) {
		this.applyCondition = applyCondition;
	}

	public Integer getMinLoanAmount() {
		return minLoanAmount;
	}

	public void setMinLoanAmount(Integer minLoanAmount) {
		this.minLoanAmount = minLoanAmount;
	}

	public Integer getMaxLoanAmount() {
		return maxLoanAmount;
	}

	public void setMaxLoanAmount(Integer maxLoanAmount) {
		this.maxLoanAmount = maxLoanAmount;
	}
}
