package com.FensaLio.WebServices.Service1;

import c.ac;
import c.g;
import c.u;
import c.x;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Single shared entry point. Every createService call makes a fresh service proxy from one lazily
 * created Retrofit instance.
 */
public class ApiClient<T> {

    private static ApiClient instance;
    /**
     * Read once when the class loads, so the application context must already exist before
     * ApiClient is first touched.
     */
    private static final String serviceUrl=EvidensFramework.getAppContext().getString(R.string.serviceurl);
    static volatile Retrofit retrofit = null;

    static {
        instance = new ApiClient();
    }

    private ApiClient() {

    }

    public static ApiClient getInstance() {

        return instance;
    }

    private static Retrofit buildRetrofit() {

        // Double-checked locking. Because retrofit is volatile, another thread never sees a partly
        // built instance.
        if (retrofit == null) {

            synchronized (ApiClient.class) {
                if (retrofit == null) {


                    retrofit = new Retrofit.Builder()
                            .baseUrl(serviceUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(buildHttpClient())
                            .build();
                }
            }
        }

        return retrofit;
    }
    private static x buildHttpClient() {

        try {
            String pinSH1_2 = "sha256/K87oWBWM9UZfyddvDfoxL+8lpNyoUB2ptGtn0fv6G2Q=";

            String  surveyApiUrl = "https://inspection.example";
            g certificatePinningHttp_2 = new g.a_2().a(surveyApiUrl,pinSH1_2).a();


            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            x.a_2 okHttpClient = new x.a_2()
                    .a(new u() {
                        // Passes each request on unchanged
                        @Override
                        public ac a(u.a_2 chain) throws IOException
                        {

                            return chain.a(chain.a().e().a());
                        }
                    });
                    okHttpClient
                    .a(sslSocketFactory)
                    .a(20000, TimeUnit.SECONDS)
                    .c(20000, TimeUnit.SECONDS)
                    .b(30000, TimeUnit.SECONDS);


            c.b.a_2 interceptor = new c.b.a_2();
            interceptor.a(c.b.a_2.a_3.BASIC);
            okHttpClient.a(interceptor);
            okHttpClient.a(certificatePinningHttp_2);
            return okHttpClient.a();

        } catch (Exception e) {
            // Any setup failure surfaces as an unchecked exception from the first createService
            // call.
            throw new RuntimeException(e);
        }
    }

    public T createService(Class<T> serviceClass) {

        return buildRetrofit().create(serviceClass);
    }
}
