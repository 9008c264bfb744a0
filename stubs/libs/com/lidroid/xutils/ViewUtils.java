// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: sets each @ViewInject field to findViewById(id) by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	public static void inject(Object handler, View view) {
		inject(handler, null, view);
	}

	private static void inject(Object handler, Activity activity, View view) {
		for (Class<?> c = handler.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					View found = activity != null ? activity.findViewById(inject.value()) : view.findViewById(inject.value());
					try {
						field.setAccessible(true);
						field.set(handler, found);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
