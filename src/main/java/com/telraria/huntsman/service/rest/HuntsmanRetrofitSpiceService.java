/*
 * Configures the RoboSpice service that runs the Retrofit requests. It registers both REST
 * interfaces, points them at BASE_URL plus a version segment, and attaches device and client
 * headers to every outgoing call. Requests obtain their interfaces through getService(), so this
 * URL and these headers apply to all of them.
 */
package com.telraria.huntsman.service.rest;

import android.os.Build;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.lang.reflect.Field;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class HuntsmanRetrofitSpiceService extends RetrofitGsonSpiceService {
    /**
     * The system property huntsman.server points the app at another server, such as the stand-in.
     */
    public static final String BASE_URL = System.getProperty("huntsman.server", "https://service.example");
    /**
     * Appended after a slash, so requests go to BASE_URL + "/v1.0".
     */
    public static final String VERSION_URL = "v1.0";

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering the interfaces here is what lets getService() in the request classes resolve
        // them.
        addRetrofitInterface(AuthorizationRestService.class);
        addRetrofitInterface(MessageRestService.class);
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL + "/" + VERSION_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // The interceptor runs for each request, so values such as the locale language are read at
        // send time, not when the adapter is built.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Device-ID", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                request.addHeader("Client-Version", "1.0");
                request.addHeader("Client-Language", Locale.getDefault().getLanguage());
                request.addHeader("Device-Model", getDeviceName());
                request.addHeader("Platform", "Android");
                // getVersionName repeats its reflection scan on every request.
                request.addHeader("Platform-Version", getVersionName());
                request.addHeader("Client-Flavor", "huntsman");
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json; charset=utf-8");

            }
        };

        return super.createRestAdapterBuilder().setRequestInterceptor(requestInterceptor);
    }

    protected String getVersionName() {
        // Looks for the VERSION_CODES constant whose value equals SDK_INT; for example, with
        // SDK_INT 19 the loop stops at KITKAT and returns "KITKAT (sdk=19)". An SDK newer than
        // every known constant leaves "Not detected", and if two constants share a value, the
        // first one returned by getFields wins.
        Field[] fields = Build.VERSION_CODES.class.getFields();

        String osName = "Not detected";

        for (Field field : fields) {
            String fieldName = field.getName();

            // -1 never equals a real SDK_INT, so a field that cannot be read is simply passed
            // over.
            int fieldValue = -1;

            try {
                // The fields are static, so no instance is passed.
                fieldValue = field.getInt(null);
            } catch (Exception ex) {
                // Read errors are reported to Crashlytics, and the scan continues with the next
                // field.
                Crashlytics.logException(ex);
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                osName =  fieldName + " (sdk=" + fieldValue + ")";
                break;
            }
        }

        return osName;
    }

    protected String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The check is case-sensitive and avoids repeating the brand; manufacturer "Acme" with
        // model "Acme X1" gives "Acme X1", while model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return model;
        }

        return manufacturer + " " + model;
    }
}
