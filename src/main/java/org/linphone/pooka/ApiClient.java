/*
 * Builds one Retrofit instance with Gson conversion on first use, taking the base URL from the
 * pooka.api system property or a built-in default, and returns that same instance on every later
 * call.
 */
package org.linphone.pooka;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient
{    private static Retrofit retrofit = null;    public static Retrofit getRetrofit()
{
	if (retrofit==null)
	{
		Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(System.getProperty("pooka.api", "https://service.example/api/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.build();
	}
	return retrofit;
}
}
