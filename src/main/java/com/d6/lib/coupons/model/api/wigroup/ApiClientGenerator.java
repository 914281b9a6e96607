package com.d6.lib.coupons.model.api.wigroup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds clients of the coupon service. Its address is the manifest meta-data "wigroup_base_url",
 * read on every call. Each request carries the API user's credentials and, when one is given, the
 * user reference. Callbacks run on the main thread.
 */
public class ApiClientGenerator {

    private static Context context;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static <S> S createService(Class<S> serviceClass, final String username,
                                      final String password, final String userRef) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder()
                                .header("Authorization", Credentials.basic(username, password));
                        if (userRef != null) {
                            request.header("userRef", userRef);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(serviceClass);
    }

    private static String getBaseUrl() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString("wigroup_base_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
