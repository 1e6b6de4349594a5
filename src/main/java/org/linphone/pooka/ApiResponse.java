package org.linphone.pooka;

/**
 * Server reply shared by every endpoint. Fields the reply omits stay null.
 */
public class ApiResponse
{
	@com.google.gson.annotations.SerializedName("country_id")
	String countryId;
	
	@com.google.gson.annotations.SerializedName("switch_ip")
	String switchIp;	
	
	@com.google.gson.annotations.SerializedName("opcode")
	String opcode;
	
	@com.google.gson.annotations.SerializedName("port")
	String port;
	
	@com.google.gson.annotations.SerializedName("session_out_duration")
	String sessionOutDuration;	
	
	/**
	 * Boxed Boolean, so a missing result is null rather than false.
	 */
	@com.google.gson.annotations.SerializedName("result")
	Boolean result;
	
	@com.google.gson.annotations.SerializedName("token")
	String token;
	
	@com.google.gson.annotations.SerializedName("tunnel_url")
	String tunnelUrl;
	
	@com.google.gson.annotations.SerializedName("balance_api")
	String balanceApi;
	
	@com.google.gson.annotations.SerializedName("errorCode")
	String errorCode;
	
	@com.google.gson.annotations.SerializedName("errorMessage")
	String errorMessage;
	
	@com.google.gson.annotations.SerializedName("brand_name")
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
