/*
 * A Serializable type with no fields besides its serialVersionUID.
 */
package com.zallario.ehome.model;

import java.io.Serializable;

public class CustomerInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;
}
