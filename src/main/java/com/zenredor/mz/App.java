/*
 * Builds the process-wide networking at launch: onCreate stores the Application for getInstance(),
 * initializes the common library, then makes one Retrofit on an OkHttp client with a header
 * interceptor. Callers reach the server as
 * App.getInstance().getApiManager().create(ApiService.class); both getters return null until
 * onCreate has run.
 */
package com.zenredor.mz;

import android.app.Application;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.utils.sp.SpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The application: sets up the common library and the one Retrofit client of the server, whose
 * address is the api_base_url setting.
 */
public class App extends Application {
    private static App instance;

    private Retrofit retrofit;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonLibrary.init(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every request carries the stored sign-in token.
                        return chain.proceed(chain.request().newBuilder()
                                .header("token", SpUtils.getString("token", ""))
                                .build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new Retrofit2ConverterFactory())
                .build();
    }

    public Retrofit getApiManager() {
        return retrofit;
    }
}
