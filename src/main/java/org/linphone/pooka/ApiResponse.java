package org.linphone.pooka;

/**
 * Server reply shared by every endpoint. Fields the reply omits stay null.
 */
public class ApiResponse
{
	@c.c.c.v.c_2("country_id")
	String countryId;
	
	@c.c.c.v.c_2("switch_ip")
	String switchIp;	
	
	@c.c.c.v.c_2("opcode")
	String opcode;
	
	@c.c.c.v.c_2("port")
	String port;
	
	@c.c.c.v.c_2("session_out_duration")
	String sessionOutDuration;	
	
	/**
	 * Boxed Boolean, so a missing result is null rather than false.
	 */
	@c.c.c.v.c_2("result")
	Boolean result;
	
	@c.c.c.v.c_2("token")
	String token;
	
	@c.c.c.v.c_2("tunnel_url")
	String tunnelUrl;
	
	@c.c.c.v.c_2("balance_api")
	String balanceApi;
	
	@c.c.c.v.c_2("errorCode")
	String errorCode;
	
	@c.c.c.v.c_2("errorMessage")
	String errorMessage;
	
	@c.c.c.v.c_2("brand_name")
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
