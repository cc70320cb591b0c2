// Stand-in for the weather-view library's weather type (xyz.matteobattilana), which no registry
// here serves, under the name the app's code gives it; the app's own WeatherView draws the rain.
package xyz.matteobattilana.library.a;

public final class a_2 {

    public enum a_3 {
        RAIN
    }
}
