/*
 * Builds one shared Retrofit instance and hands out service proxies from it. Its OkHttp client
 * pins a certificate for one host, uses TLS 1.2 with the platform's default trust, logs each
 * exchange at basic level and applies fixed timeouts. Callers take the singleton from getInstance
 * and call createService; the first such call builds Retrofit and its client, and after a
 * successful build every later call from any thread reuses them. The base URL comes from an app
 * string resource.
 */
package com.FensaLio.WebServices.Service1;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient<T> {

    private static ApiClient instance;
    /**
     * Read during class initialization, so the framework's application context must already exist
     * when ApiClient is first touched; a failure here surfaces as a class initialization error.
     */
    private static final String serviceUrl=EvidensFramework.getAppContext().getString(R.string.serviceurl);
    /**
     * Shared by every service interface and caller; volatile so a thread that sees it non-null
     * also sees the fully built object.
     */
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

        // Double-checked locking: the unlocked check skips the lock once built, and the locked
        // check stops two threads that both saw null from building twice. If building throws,
        // retrofit stays null and the next call tries again.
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
    private static OkHttpClient buildHttpClient() {

        try {
            String pinSH1_2 = "sha256/K87oWBWM9UZfyddvDfoxL+8lpNyoUB2ptGtn0fv6G2Q=";

            String  surveyApiUrl = "inspection.example";
            // Pinning covers only connections to this host name; there the server chain must
            // contain a key matching the pin, or the handshake is rejected.
            CertificatePinner certificatePinningHttp_2 = new CertificatePinner.Builder().add(surveyApiUrl,pinSH1_2).build();


            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            // The platform's default trust manager, handed to OkHttp with the factory (OkHttp can
            // only dig it out of the factory itself on Android).
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        // Passes each request on unchanged
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException
                        {

                            return chain.proceed(chain.request().newBuilder().build());
                        }
                    });
                    // The cast assumes the first default trust manager is an X509TrustManager; any
                    // failure in this setup is wrapped as a RuntimeException below and reaches
                    // createService callers.
                    okHttpClient
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagerFactory.getTrustManagers()[0])
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS);


            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            okHttpClient.addInterceptor(interceptor);
            okHttpClient.certificatePinner(certificatePinningHttp_2);
            return okHttpClient.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Because getInstance returns a raw ApiClient, callers receive Object from this
     * Retrofit-generated proxy and cast it to the interface they passed.
     */
    public T createService(Class<T> serviceClass) {

        return buildRetrofit().create(serviceClass);
    }
}
