/*
 * Holds the phone number of a dial request, filled from the data key phone.
 */
package com.talvatec.gszc.model;

public class ReqTel {

	private String phone;

	public String getPhone() {
		return phone;
	}
}
