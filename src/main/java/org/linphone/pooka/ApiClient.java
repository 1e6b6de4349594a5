package org.linphone.pooka;

/**
 * Built once on first use and the same instance is returned afterwards.
 */
public class ApiClient
{    private static retrofit2.Retrofit retrofit = null;    public static retrofit2.Retrofit getRetrofit()
{
	if (retrofit==null)
	{
		retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(System.getProperty("pooka.api", "https://service.example/api/"));
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofit = builder.build();
	}
	return retrofit;
}
}
