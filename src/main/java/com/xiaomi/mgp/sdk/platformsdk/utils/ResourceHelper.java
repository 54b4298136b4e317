/*
 * Resolves resource names written as "R.type.name" into resource ids and strings for the host
 * app's package, either through Resources.getIdentifier or by reflecting over the generated R
 * class. A name that cannot be resolved gives 0, null or an empty array instead of an exception,
 * except where the 0 id is passed on to a string lookup.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {

	public static int getIdentifier(Context context, String resourceStr) {
		if (resourceStr != null) {
			// The limit of 3 keeps any further dots in the name; "R.string.pf_tips_network_error"
			// splits into "R", "string" and "pf_tips_network_error", and the first part is never
			// checked.
			String[] split = resourceStr.split("\\.", 3);
			if (split.length == 3) {
				Resources resources = context.getResources();
				String name = split[2];
				String type = split[1];
				return resources.getIdentifier(name, type,
						context.getPackageName());
			}
		}
		return 0;
	}

	public static String getStringByIdentifier(Context context, String resourceStr) {
		if (context == null || TextUtils.isEmpty(resourceStr)) {
			return null;
		}
		// An unknown name gives id 0, and Resources.getString(0) throws NotFoundException.
		return context.getResources().getString(getIdentifier(context, resourceStr));
	}

	public static int getResource(Context context, String resourceStr) {
		int ident = 0;
		String[] res = resourceStr.split("\\.", 3);
		if (res.length == 3) {
			Object resId = ResourceHelper.getResourceId(context, res[2], res[1]);
			if (resId != null) {
				ident = ((Integer) resId).intValue();
			}
		}
		return ident;
	}

	public static int[] getResouceArray(Context context, String resourceStr){
		int[] ident;
		String[] res = resourceStr.split("\\.", 3);
		if (res.length == 3) {
			Object resId = ResourceHelper.getResourceId(context, res[2], res[1]);
			if (resId == null){
				ident = new int[0];
			}else{
				// Suits int[] fields such as styleable arrays; a field of any other type makes
				// this cast throw ClassCastException.
				ident = (int[]) resId;
			}
		}else{
			ident = new int[0];
		}

		return ident;
	}

	private static Object getResourceId(Context context, String resName,
			String resType) {
		String rClassName = context.getPackageName() + ".R";
		try {
			Class<?> rClass = Class.forName(rClassName);
			// Matches nested R classes by simple name, so type "drawable" finds R.drawable; any
			// reflection failure is printed and yields null.
			for (Class<?> c : rClass.getClasses()) {
				if (c.getSimpleName().equals(resType)) {
					for (Field f : c.getFields()) {
						if (f.getName().equals(resName)) {
							return f.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从资源文件中查找字符串，name为字符串资源名，查找 R.string.name
	 */
	public static String getString(Context context, String name) {
		// The "R.string." prefix turns a bare name into the three-part form getIdentifier expects;
		// an unknown name reaches getString as id 0 and throws.
		return context.getString(getIdentifier(context, "R.string." + name));
	}
}
