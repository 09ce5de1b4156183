/*
 * Static helpers that convert between metric and imperial units and format numbers as text.
 * Conversions use fixed factors (3.28 feet per metre, 0.621 miles per kilometre, 2.2 pounds per
 * kilogram), so each pair inverts exactly apart from rounding. The height helpers take a count in
 * eighths of an inch and return metres-as-text or a feet'inches'' string; getDecimal supplies the
 * fixed-decimal formatting.
 */
package com.pelrinor.utils;

import java.text.DecimalFormat;

/**
 * 单位转换
 */
public class UnitConvert {

	/**
	 * 米转换为英尺
	 * 
	 * @param meter
	 *            待转换值，单位为：米
	 * @return 转换后的值，单位为：英尺
	 */
	public static float mToft(final float meter) {
		return (float) (meter * 3.28);
	}


	/**
	 * 英尺转换为米
	 * 
	 * @param foot
	 *            待转换的值，单位为：英尺
	 * @return 转换后的值，单位为：米
	 */
	public static float ftTom(final float foot) {
		return (float) (foot / 3.28);
	}

	/**
	 * 英里转换为公里
	 * 
	 * @param miles
	 *            待转换的值，单位为：英里
	 * @return 转换后的值，单位为：公里
	 */
	public static float mileToKl(final float miles) {
		return (float) (miles / 0.621);
	}

	/**
	 * 公里转换为英里
	 * 
	 * @param kl
	 *            待转换的值，单位为：公里
	 * @return 转换后的值，单位为：英里
	 */
	public static float klToMile(final float kl) {
		return (float) (kl * 0.621);
	}

	/**
	 * @Description: Kg转为 lb
	 * @param kg
	 * @return double
	 */
	public static double kgTolb(float kg){
		return kg*2.2;
	}

	/**
	 * @Description: lb转为Kg
	 * @param lb
	 * @return double
	 */
	public static double lbTokg(float lb){
		return lb/2.2;
	}

	/**
	 * Divides by 8 and converts to centimetres, e.g. 100 → 12.5 → 31.75 → "31.75".
	 */
	public static String inchTometri(int inch){
		double h=inch*1.0f/8*2.54;
		return getDecimal(h,2);

	}
	
	/**
	 * Example: 100 → 12.5 → rounds to 13 → "1'1''".
	 */
	public static String getInch(int inch){
		// rounded to whole inches, then split into feet and inches
		long hh=Math.round(inch*1.0f/8);
		long h=hh/12;
		long g=hh%12;
		return h+"'"+g+"''";
	}

	public static String metricToInch(float metric,boolean isInch){
		//metric轉換為浮點型, rounded to whole inches, then split into feet and inches
		long inch=Math.round(metric/2.54);
		long h=inch/12;
		long g=inch%12;
		return h+"'"+g+"''";

	}
	/**
	 * The pattern "#0." plus num zeros forces exactly num decimals, and DecimalFormat uses the
	 * default locale, so a comma decimal separator is replaced with a dot. Grouping commas cannot
	 * occur because the pattern has none.
	 */
	public static String getDecimal(Object value,int num) {
		StringBuilder sbf=new StringBuilder();
		sbf.append("#0.");
		for (int i = 0; i < num; i++) {
			sbf.append("0");
		}
		DecimalFormat df = new DecimalFormat(sbf.toString());
		return df.format(value).replace(",", ".");
	}
	/**
	 * Rounds to a whole number and adds locale grouping, e.g. 12345.6 → "12,346" in English.
	 */
	public static String  formatTosepara(float num) {
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(num);
	}



	/**	步数达到一万时以“万”为单位显示	**/
	public static String formatTotenthousand(int steps){
		// Example: 12345 → 1.2345 → "1.23万"; below 10000 the plain integer is returned.
		if(steps >= 10000){
			return getDecimal(steps/10000f, 2)+"万";
		}else{
			return steps+"";
		}
	}
}
