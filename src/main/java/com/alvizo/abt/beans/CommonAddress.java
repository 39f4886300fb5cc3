/*
 * Gson data holder that links promulgatorId and promulgatorAddressId to a nested AddressInfo.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class CommonAddress {
	@Expose
	public String promulgatorId;
	@Expose
	public String promulgatorAddressId;
	@Expose
	public AddressInfo address;
}
