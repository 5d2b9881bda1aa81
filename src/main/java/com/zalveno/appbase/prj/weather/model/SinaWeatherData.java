/*
 * Parses a weather JSON response into a status code and a list of cities, each with an info object
 * and a list of daily forecasts. The root parse reads "status.code", then builds one
 * WeatherCityData per entry of "data.city". Each city parses its "info" object and its "days.day"
 * array into WeatherDayData entries holding day and night values.
 */
package com.zalveno.appbase.prj.weather.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaWeatherData extends Model{

    public List<WeatherCityData> cities = new ArrayList<WeatherCityData>();
    public String statusCode;

    @Override
    public boolean parseJson(JSONObject jRoot) {
        if (null == jRoot) {
            return false;
        }
        try {
            cities.clear();
            JSONObject jStatus = jRoot.optJSONObject("status");
            // A missing "status" or "data" object makes the next call throw; the catch returns
            // false with cities left empty.
            statusCode = jStatus.optString("code");
            JSONObject jData = jRoot.optJSONObject("data");
            JSONArray jDataCities = jData.optJSONArray("city");
            cities = new ArrayList<WeatherCityData>();
            if (jDataCities != null) {
                for (int i = 0; i < jDataCities.length(); i++) {
                    // A non-object entry gives a null jCity, so its parseJson returns false, but
                    // the empty city is still added; cities keeps one entry per array element.
                    JSONObject jCity = jDataCities.optJSONObject(i);
                    WeatherCityData cityData = new WeatherCityData();
                    cityData.parseJson(jCity);
                    cities.add(cityData);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static class WeatherCityData extends Model {

        private WeatherCityInfo cityInfo;
        private List<WeatherDayData> days = new ArrayList<WeatherDayData>();
        /**
         * Starts at -1, and nothing in this class changes it.
         */
        private int cityIndex = -1;

        @Override
        public boolean parseJson(JSONObject jRoot) {
            if (null == jRoot) {
                return false;
            }
            try {
                // Clearing days first means reparsing replaces them; cityInfo is replaced by a
                // fresh WeatherCityInfo whatever that parse returns.
                days.clear();
                JSONObject jInfo = jRoot.optJSONObject("info");
                WeatherCityInfo info = new WeatherCityInfo();
                info.parseJson(jInfo);
                cityInfo = info;
                JSONObject jDays = jRoot.optJSONObject("days");
                // A missing "days" object throws here; the catch below returns false with cityInfo
                // set and days empty.
                JSONArray jWeather = jDays.optJSONArray("day");
                if (jWeather != null) {
                    for (int j = 0; j < jWeather.length(); j++) {
                        JSONObject jDay = jWeather.optJSONObject(j);
                        // As with cities, a non-object entry still adds a WeatherDayData whose
                        // fields stay null.
                        WeatherDayData day = new WeatherDayData();
                        day.parseJson(jDay);
                        days.add(day);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public WeatherCityInfo getCityInfo() {
            return cityInfo;
        }

        public List<WeatherDayData> getDays() {
            return days;
        }

        public int getCityIndex() {
            return cityIndex;
        }
    }


    /**
     * Adds nothing to Model, so reading "info" depends entirely on the inherited parseJson.
     */
    public static class WeatherCityInfo extends Model {}


    public static class WeatherDayData extends Model {

        private String dayStatus;
        private String nightStatus;
        private String dayIcon;
        private String nightIcon;
        private String dayTemp;
        private String nightTemp;
        private String dayWindPower;
        private String nightWindPower;
        private String dayWindDirection;
        private String nightWindDirection;

        @Override
        public boolean parseJson(JSONObject jRoot) {
            if (null == jRoot) {
                return false;
            }
            // Keys pair up with suffix 1 for day and 2 for night: s for status, f for icon, t for
            // temperature, p for wind power and d for wind direction. All values are kept as
            // strings, and each is "" when its key is absent.
            dayStatus = jRoot.optString("s1");
            nightStatus = jRoot.optString("s2");
            dayIcon = jRoot.optString("f1");
            nightIcon = jRoot.optString("f2");
            dayTemp = jRoot.optString("t1");
            nightTemp = jRoot.optString("t2");
            dayWindPower = jRoot.optString("p1");
            nightWindPower = jRoot.optString("p2");
            dayWindDirection = jRoot.optString("d1");
            nightWindDirection = jRoot.optString("d2");
            return true;
        }

        public String getDayStatus() {
            return dayStatus;
        }

        public String getNightStatus() {
            return nightStatus;
        }

        public String getDayIcon() {
            return dayIcon;
        }

        public String getNightIcon() {
            return nightIcon;
        }

        public String getDayTemp() {
            return dayTemp;
        }

        public String getNightTemp() {
            return nightTemp;
        }

        public String getDayWindPower() {
            return dayWindPower;
        }

        public String getNightWindPower() {
            return nightWindPower;
        }

        public String getDayWindDirection() {
            return dayWindDirection;
        }

        public String getNightWindDirection() {
            return nightWindDirection;
        }
    }
}
