/*
 * Builds a new Retrofit instance on every call. Each instance gets an OkHttp client with a logging
 * interceptor, a header interceptor and 20-second timeouts, plus scalars and Gson converters and a
 * callback executor that posts to MainThreadPoster. Nothing is cached, so each request step in
 * RecognizeCallback gets its own client. The base URL can be replaced by a system property, and it
 * must parse and end in "/".
 */
package app.network;

import android.util.Log;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.ui.thread.MainThreadPoster;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class RetrofitFactory {

    public Retrofit createRetrofit(String baseUrl) {
        // A run here points every BaiduApi call at the server set by -Dbaidu.api.url.
        baseUrl = System.getProperty("baidu.api.url", baseUrl);
        // The logger runs only if the level is raised above NONE.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("retrofit-log","请求结果 = " + message);
            }
        });

        // Full request logging would expose access tokens and client secrets
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Interceptors run in the order added, so the logger sees each request before the header
        // interceptor changes it.
        clientBuilder.interceptors().add(logging);
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder();

                requestBuilder.header("charset", "utf-8");
                requestBuilder.header("content-type", "application/json");
                // header() replaces earlier values of the same name, so the request leaves this
                // step with content-type application/x-www-form-urlencoded.
                requestBuilder.header("content-type", "application/x-www-form-urlencoded");
                // The method and body are carried over unchanged.
                requestBuilder.method(request.method(), request.body());

                Request build = requestBuilder.build();
                return chain.proceed(build);
            }
        };
        clientBuilder.interceptors().add(headerInterceptor);

        TimeUnit firstUnit = TimeUnit.SECONDS;
        if (firstUnit == null) {
            throw new NullPointerException("unit == null");
        }
        // 20 s becomes 20000 ms. The checks reject zero and values above Integer.MAX_VALUE
        // milliseconds before the connect timeout is set.
        long firstMillis = firstUnit.toMillis(20L);
        if (firstMillis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (firstMillis == 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        clientBuilder.connectTimeout(firstMillis, TimeUnit.MILLISECONDS);
        // The read and write timeouts go through the same 20 s conversion and checks.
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
        clientBuilder.readTimeout(secondMillis, TimeUnit.MILLISECONDS);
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
        clientBuilder.writeTimeout(thirdMillis, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        HttpUrl httpUrl;
        // A null or unparsable base URL ends in IllegalArgumentException.
        if (baseUrl != null) {
            httpUrl = HttpUrl.parse(baseUrl);
        } else {
            httpUrl = null;
        }
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }
        List<String> pathSegments = httpUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        }
        // The converter factories are kept in the order added: Retrofit's built-in ones, then
        // scalars, then Gson.
        List<Converter.Factory> converterFactories = retrofitBuilder.converterFactories();
        ScalarsConverterFactory scalarsFactory = ScalarsConverterFactory.create();
        // Scalars is asked first, so String and primitive bodies go to it. Map bodies are not
        // handled by scalars and fall through to Gson.
        converterFactories.add(scalarsFactory);
        Gson gson = new Gson();
        GsonConverterFactory gsonFactory = GsonConverterFactory.create(gson);
        converterFactories.add(gsonFactory);
        retrofitBuilder.client(client);
        // Callbacks run on the main thread, as Retrofit's Android platform does.
        Executor executor = MainThreadPoster.getInstance()::post;
        retrofitBuilder.callbackExecutor(executor);
        // The parsed HttpUrl is the base, not the raw string.
        return retrofitBuilder.baseUrl(httpUrl).build();
    }
}
