package org.linphone.pooka;

import retrofit2.http.Url;

/**
 * OfferActivity calls extendSession with "application/json" as the first argument and "Bearer "
 * followed by the stored token as the second.
 */
public interface ApiService
{
	@retrofit2.http.GET
	retrofit2.Call<String> getData(@Url String data);		
	
	@retrofit2.http.FormUrlEncoded
	@retrofit2.http.POST("register")
	retrofit2.Call<ApiResponse> register(
		@retrofit2.http.Header("Accept") String accept,
		@retrofit2.http.Header("Authorization") String authorization,
		@retrofit2.http.Field("country_id") String countryId,
		@retrofit2.http.Field("opcode") String opcode);
		
		@retrofit2.http.FormUrlEncoded
		@retrofit2.http.POST("login")
		retrofit2.Call<ApiResponse> login(
	    @retrofit2.http.Header("Accept") String accept,
	    @retrofit2.http.Field("username")  String username,
		@retrofit2.http.Field("password")    String password,
	    @retrofit2.http.Field("opcode")     String opcode,
	    @retrofit2.http.Field("email")      String email,
	    @retrofit2.http.Field("imei") String imei
    );
		
		@retrofit2.http.GET("deregisterCall")
		retrofit2.Call<ApiResponse> deregisterCall(
		@retrofit2.http.Header("Accept") String accept,
		@retrofit2.http.Header("Authorization") String authorization);
		
		@retrofit2.http.GET("deregister")
		retrofit2.Call<ApiResponse> deregister(
		@retrofit2.http.Header("Accept") String accept,
		@retrofit2.http.Header("Authorization") String authorization);	
		
		@retrofit2.http.FormUrlEncoded
		@retrofit2.http.POST("registerCall")
		retrofit2.Call<ApiResponse> registerCall(
			@retrofit2.http.Header("Accept") String accept,
			@retrofit2.http.Header("Authorization") String authorization,
			@retrofit2.http.Field("country_id") String countryId,
			@retrofit2.http.Field("opcode") String opcode);
			
		@retrofit2.http.FormUrlEncoded
		@retrofit2.http.POST("extendSession")
		retrofit2.Call<ApiResponse> extendSession(
			@retrofit2.http.Header("Accept") String accept,
			@retrofit2.http.Header("Authorization") String authorization,
			@retrofit2.http.Field("country_id") String countryId);
			
}
