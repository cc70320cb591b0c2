// Stand-in for the Yandex Metrica analytics SDK. The served library (mobmetricalib) refuses the
// app's placeholder API key at start and reports to the vendor's servers, which can't be reached
// here; this stand-in records nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
