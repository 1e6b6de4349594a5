/*
 * Retrofit interface where each method builds one HTTP call against the base URL from ApiClient,
 * and nothing is sent until the returned Call is executed or enqueued. The POST methods are
 * form-encoded and send their Field arguments as the body, while the deregister GETs carry only
 * headers.
 */
package org.linphone.pooka;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService
{
	/**
	 * Takes the target URL per call in place of a fixed path, and a relative one still resolves
	 * against the base URL.
	 */
	@GET
	Call<String> getData(@Url String data);		
	
	/**
	 * The authorization argument is the whole header value, so callers include the scheme, as
	 * OfferActivity does with Bearer plus the token.
	 */
	@FormUrlEncoded
	@POST("register")
	Call<ApiResponse> register(
		@Header("Accept") String accept,
		@Header("Authorization") String authorization,
		@Field("country_id") String countryId,
		@Field("opcode") String opcode);
		
		@FormUrlEncoded
		@POST("login")
		Call<ApiResponse> login(
	    @Header("Accept") String accept,
	    @Field("username")  String username,
		@Field("password")    String password,
	    @Field("opcode")     String opcode,
	    @Field("email")      String email,
	    @Field("imei") String imei
    );
		
		@GET("deregisterCall")
		Call<ApiResponse> deregisterCall(
		@Header("Accept") String accept,
		@Header("Authorization") String authorization);
		
		@GET("deregister")
		Call<ApiResponse> deregister(
		@Header("Accept") String accept,
		@Header("Authorization") String authorization);	
		
		@FormUrlEncoded
		@POST("registerCall")
		Call<ApiResponse> registerCall(
			@Header("Accept") String accept,
			@Header("Authorization") String authorization,
			@Field("country_id") String countryId,
			@Field("opcode") String opcode);
			
		@FormUrlEncoded
		@POST("extendSession")
		Call<ApiResponse> extendSession(
			@Header("Accept") String accept,
			@Header("Authorization") String authorization,
			@Field("country_id") String countryId);
			
}
