/*
 * Lazily builds and caches a single Retrofit instance with the same settings as MyRetofit: a
 * lenient Gson converter, five-minute timeouts, body logging to "Retro" with Auth masked, and
 * ClassGlobal.Base_Url as the base. Unlike MyRetofit, it hands back the Retrofit object itself, so
 * callers create their own service proxies from it. Because each class builds its own OkHttp
 * client, the two do not share a connection pool.
 */
package com.raltevan.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltevan.ClassGlobal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * The constructor is private, so the class is reached only through the static getInstance.
     */
    private RetrofitClient(Context context) {

    }

    public static Retrofit getInstance() {
        // The Gson, logger and client are built only on the first call and are afterwards held
        // only inside the cached Retrofit.
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.w("Retro", message);
                }
            });

            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptor.redactHeader("Auth");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(interceptor)
                    .build();


            retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
