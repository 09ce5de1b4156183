/*
 * Fills an activity's annotated view fields by reflection, one findViewById per field. Call it
 * after the content view is set, because findViewById searches only that view.
 */
package com.pelrinor.utils;

import android.app.Activity;

import com.pelrinor.inject.InjectView;

import java.lang.reflect.Field;

/**
 * Sets each field marked @InjectView(id = ...) to the activity's view of that id.
 */
public class InjectAllFieldUtils {

	public static void autoInjectAllField(Activity activity) throws IllegalAccessException {
		// getDeclaredFields covers the activity's own class only, not fields declared in its
		// superclasses.
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectView inject = field.getAnnotation(InjectView.class);
			if (inject != null) {
				field.setAccessible(true);
				field.set(activity, activity.findViewById(inject.id()));
			}
		}
	}
}
