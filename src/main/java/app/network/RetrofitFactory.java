package app.network;

import android.util.Log;

import d.e.c.j;

import f.d0;
import f.i0.g.g_2;
import f.s;
import f.t;
import f.w;
import f.z;

import i.l;
import i.o;
import i.q;
import i.r.b.k;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class RetrofitFactory {

    /**
     * Builds a new client and instance on every call; nothing is cached or shared between calls.
     */
    public o createRetrofit(String baseUrl) {
        f.j0.a_2 logging = new f.j0.a_2(new f.j0.a_2.b_2() {
            @Override
            public void a(String message) {
                Log.i("retrofit-log","请求结果 = " + message);
            }
        });

        // Full request logging would expose access tokens and client secrets
        logging.b = f.j0.a_2.a_3.NONE;

        w.b_2 clientBuilder = new w.b_2();
        clientBuilder.e.add(logging);
        // Every request is rebuilt with these headers before it is passed on, so they apply to all
        // three BaiduApi calls.
        t headerInterceptor = new t() {
            @Override
            public d0 a(t.a_2 chain) {
                g_2 realChain = (g_2) chain;
                z request = realChain.f;
                z.b_2 requestBuilder = request.b();

                requestBuilder.b("charset", "utf-8");
                requestBuilder.b("content-type", "application/json");
                requestBuilder.b("content-type", "application/x-www-form-urlencoded");
                requestBuilder.c(request.b, request.d_4);

                z build = requestBuilder.a();
                return realChain.b(build, realChain.b, realChain.c, realChain.d_4);
            }
        };
        clientBuilder.e.add(headerInterceptor);

        // Each of the three timeouts is 20 s, converted to 20000 ms. That passes both checks:
        // above 2147483647 ms is too large, 0 ms too small.
        TimeUnit firstUnit = TimeUnit.SECONDS;
        if (firstUnit == null) {
            throw new NullPointerException("unit == null");
        }
        long firstMillis = firstUnit.toMillis(20L);
        if (firstMillis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (firstMillis == 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        clientBuilder.v = (int) firstMillis;
        TimeUnit secondUnit = TimeUnit.SECONDS;
        if (secondUnit == null) {
            throw new NullPointerException("unit == null");
        }
        long secondMillis = secondUnit.toMillis(20L);
        if (secondMillis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (secondMillis == 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        clientBuilder.x = (int) secondMillis;
        TimeUnit thirdUnit = TimeUnit.SECONDS;
        if (thirdUnit == null) {
            throw new NullPointerException("unit == null");
        }
        long thirdMillis = thirdUnit.toMillis(20L);
        if (thirdMillis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (thirdMillis == 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        clientBuilder.w_2 = (int) thirdMillis;
        w client = new w(clientBuilder);

        l platform = l.a;
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        converterFactories.add(new i.a_2());
        // A null, unparsable or slash-less base URL throws IllegalArgumentException here, before
        // any request is made.
        q.b(baseUrl, "baseUrl == null");
        s.b_2 urlBuilder = new s.b_2();
        s httpUrl;
        if (urlBuilder.e(null, baseUrl) == s.b_2.a_2.SUCCESS) {
            httpUrl = urlBuilder.a();
        } else {
            httpUrl = null;
        }
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }
        q.b(httpUrl, "baseUrl == null");
        List<String> pathSegments = httpUrl.f_3;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        }
        // The three converter factories are kept in the order added: i.a_2, then k, then the one
        // wrapping j.
        k scalarsFactory = new k();
        q.b(scalarsFactory, "factory == null");
        converterFactories.add(scalarsFactory);
        j gson = new j();
        i.r.a.a_2 gsonFactory = new i.r.a.a_2(gson);
        q.b(gsonFactory, "factory == null");
        converterFactories.add(gsonFactory);
        q.b(client, "client == null");
        q.b(client, "factory == null");
        Executor executor = platform.b();
        ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.add(platform.a(executor));
        ArrayList converters = new ArrayList<>(converterFactories);
        return new o(client, httpUrl, converters, adapterFactories, executor, false);
    }
}
