/*
 * Builds one shared OkHttp client when the class loads and, on first request, a Retrofit instance
 * on top of it that points at ClassGlobal.Base_Url and uses a lenient Gson converter. The client
 * has five-minute connect and read timeouts and a logger that writes full request and response
 * bodies to the "Retro" warning log. getRetrofitAPI turns the Retrofit instance into a RetrofitAPI
 * proxy and returns the cached proxy on later calls.
 */
package com.raltevan.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltevan.ClassGlobal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRetofit {

    /**
     * Lenient mode lets Gson accept relaxed JSON that strict parsing would reject.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();
    private static HttpLoggingInterceptor interceptor = null;
    private static OkHttpClient client = null;
    private static Retrofit retrofit = null;
    private static RetrofitAPI apiService = null;


    static {

        interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.w("Retro", message);
            }
        });

        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level prints headers too, so the Auth header is masked in the log output.
        interceptor.redactHeader("Auth");

        client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build();
    }


    public static RetrofitAPI getRetrofitAPI() {
        // Both objects are rebuilt if either is missing; Base_Url is read only at build time, so a
        // later change to it does not reach the cached proxy.
        if (retrofit == null || apiService == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            apiService = retrofit.create(RetrofitAPI.class);
        }
        return apiService;
    }

}
