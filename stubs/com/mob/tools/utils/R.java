package com.mob.tools.utils;

import android.content.Context;

/**
 * Stand-in for the SMS SDK's resource helper: finds a string of the app by its name.
 */
public class R {
	/** The string's id, or 0 when the app has none of that name. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
