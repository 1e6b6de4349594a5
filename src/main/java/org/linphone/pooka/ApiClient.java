package org.linphone.pooka;

/**
 * Built once on first use and the same instance is returned afterwards.
 */
public class ApiClient
{    private static g.m retrofit = null;    public static g.m getRetrofit()
{
	if (retrofit==null)
	{
		g.m.b_2 builder = new g.m.b_2();
        builder.a("https://service.example/api/");
        builder.a(g.p.a.a_2.a());
        retrofit = builder.a();
	}
	return retrofit;
}
}
