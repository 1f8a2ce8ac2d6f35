package com.torreren.rob;

/**
 * The "horarios" tab of TabMetroplusweb: the timetable page that a link of Metroplusweb put in the
 * parent's "url" extra, shown like StreetViewweb shows its photo.
 */
public class Horariosweb extends StreetViewweb {

	@Override
	String extra() {
		return "url";
	}
}
