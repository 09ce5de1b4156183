package com.pelrinor.notification.data;

import java.util.List;

/**
 * The weather server's answer for one place (Gson target: the field names are the JSON keys).
 */
public class WeatherCity {
	private String city;
	private String cityid;
	private String temperature;
	private String updateTimes;
	private List<DailyForecast> dailyForecast;

	public String getCity() {
		return city;
	}

	public String getCityid() {
		return cityid;
	}

	public String getTemperature() {
		return temperature;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getUpdateTimes() {
		return updateTimes;
	}

	public List<DailyForecast> getDailyForecast() {
		return dailyForecast;
	}
}
