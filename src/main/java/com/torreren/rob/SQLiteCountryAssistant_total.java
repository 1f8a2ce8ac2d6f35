package com.torreren.rob;

import android.content.Context;

/** The history of the addresses typed in the combined route form, in usingsqlite_total.db. */
public class SQLiteCountryAssistant_total extends SQLiteCountryAssistant {

	public SQLiteCountryAssistant_total(Context context) {
		super(context, "usingsqlite_total.db");
	}
}
