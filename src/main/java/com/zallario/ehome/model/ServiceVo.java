/*
 * Serializable service offer: an id, a description, a price, and a size given as an Integer amount
 * with a text unit.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class ServiceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String description;
	private Double price;
	/**
	 * spec holds only the number; its unit lives in specUnit, and the class never joins the two.
	 */
	private Integer spec;
	private String specUnit;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getSpec() {
		return spec;
	}

	public void setSpec(Integer spec) {
		this.spec = spec;
	}

	public String getSpecUnit() {
		return specUnit;
	}

	public void setSpecUnit(String specUnit) {
		this.specUnit = specUnit;
	}
}
