// Stand-in for the Yandex Metrica configuration (see YandexMetrica in this folder).
package com.yandex.metrica;

public class YandexMetricaConfig {
    private final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        /**
         * The key is never checked, so any key builds.
         */
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
