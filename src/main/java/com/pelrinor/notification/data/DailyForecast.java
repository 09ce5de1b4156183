/*
 * A plain data class that Gson fills from one forecast entry. Every value, numbers included, is
 * kept as a string exactly as received, and a key missing from the JSON leaves its field null.
 */
package com.pelrinor.notification.data;

/**
 * One day of the weather server's forecast (Gson target: the field names are the JSON keys).
 */
public class DailyForecast {
	private String weatherDate;
	private String weatherCode;
	private String temperatureMin;
	private String temperatureMax;
	private String pressure;
	private String uvIndex;

	/** "yyyy-MM-dd" */
	public String getWeatherDate() {
		return weatherDate;
	}

	/** 100 to 499 */
	public String getWeatherCode() {
		return weatherCode;
	}

	public String getTemperatureMin() {
		return temperatureMin;
	}

	public String getTemperatureMax() {
		return temperatureMax;
	}

	public String getPressure() {
		return pressure;
	}

	public String getUvIndex() {
		return uvIndex;
	}
}
