package org.linphone.pooka;

import g.q.t;

/**
 * OfferActivity calls extendSession with "application/json" as the first argument and "Bearer "
 * followed by the stored token as the second.
 */
public interface ApiService
{
	@g.q.e_2
	g.b_2<String> getData(@t String data);		
	
	@g.q.d_2
	@g.q.l("register")
	g.b_2<ApiResponse> register(
		@g.q.h("Accept") String accept,
		@g.q.h("Authorization") String authorization,
		@g.q.b_2("country_id") String countryId,
		@g.q.b_2("opcode") String opcode);
		
		@g.q.d_2
		@g.q.l("login")
		g.b_2<ApiResponse> login(
	    @g.q.h("Accept") String accept,
	    @g.q.b_2("username")  String username,
		@g.q.b_2("password")    String password,
	    @g.q.b_2("opcode")     String opcode,
	    @g.q.b_2("email")      String email,
	    @g.q.b_2("imei") String imei
    );
		
		@g.q.e_2("deregisterCall")
		g.b_2<ApiResponse> deregisterCall(
		@g.q.h("Accept") String accept,
		@g.q.h("Authorization") String authorization);
		
		@g.q.e_2("deregister")
		g.b_2<ApiResponse> deregister(
		@g.q.h("Accept") String accept,
		@g.q.h("Authorization") String authorization);	
		
		@g.q.d_2
		@g.q.l("registerCall")
		g.b_2<ApiResponse> registerCall(
			@g.q.h("Accept") String accept,
			@g.q.h("Authorization") String authorization,
			@g.q.b_2("country_id") String countryId,
			@g.q.b_2("opcode") String opcode);
			
		@g.q.d_2
		@g.q.l("extendSession")
		g.b_2<ApiResponse> extendSession(
			@g.q.h("Accept") String accept,
			@g.q.h("Authorization") String authorization,
			@g.q.b_2("country_id") String countryId);
			
}
