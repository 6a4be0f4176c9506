/*
 * Pairs a type code with a type name; both Strings read null until set.
 */
package com.zallario.ehome.model;

public class SysTypeVo {

	private String typeCode;
	private String typeName;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
