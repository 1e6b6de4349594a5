/*
 * Gson model for the JSON replies of the ApiService calls. Each field is filled from the key named
 * in its SerializedName, and a key absent from the reply leaves that field null. Number-like
 * values such as port and session_out_duration arrive as strings, so callers parse them
 * themselves.
 */
package org.linphone.pooka;

import com.google.gson.annotations.SerializedName;

public class ApiResponse
{
	@SerializedName("country_id")
	String countryId;
	
	@SerializedName("switch_ip")
	String switchIp;	
	
	@SerializedName("opcode")
	String opcode;
	
	@SerializedName("port")
	String port;
	
	@SerializedName("session_out_duration")
	String sessionOutDuration;	
	
	/**
	 * Boxed, so a reply without result gives null, and testing it directly in an if throws
	 * NullPointerException on unboxing.
	 */
	@SerializedName("result")
	Boolean result;
	
	@SerializedName("token")
	String token;
	
	@SerializedName("tunnel_url")
	String tunnelUrl;
	
	@SerializedName("balance_api")
	String balanceApi;
	
	@SerializedName("errorCode")
	String errorCode;
	
	@SerializedName("errorMessage")
	String errorMessage;
	
	@SerializedName("brand_name")
	String brandName;

	
	public String getBrandName() {
		return brandName;
	}

	
	public String getCountryId() {
		return countryId;
	}

	
	public String getSwitchIp() {
		return switchIp;
	}

	
	public String getOpcode() {
		return opcode;
	}

	
	public String getPort() {
		return port;
	}

	
	public String getSessionOutDuration() {
		return sessionOutDuration;
	}

	
	public Boolean getResult() {
		return result;
	}

	
	public String getToken() {
		return token;
	}

	
	public String getTunnelUrl() {
		return tunnelUrl;
	}

	
	public String getBalanceApi() {
		return balanceApi;
	}

	
	public String getErrorCode() {
		return errorCode;
	}

	
	public String getErrorMessage() {
		return errorMessage;
	}
	
}
