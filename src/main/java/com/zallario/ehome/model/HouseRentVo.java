/*
 * Id and creation time of a rent record. Unlike its Serializable siblings, it cannot be passed as
 * a Serializable extra.
 */
package com.zallario.ehome.model;

public class HouseRentVo {

	private Integer id;
	// epoch ms
	private Long createDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
}
