package com.torreren.rob;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import java.util.Locale;

/**
 * The place of a point, a bus stop for example: extras "key1" (its line, may be empty), "key2" (its
 * title) and "key3"/"key4" (float lat and lon). Its one tab, Enlace_Tab, shows the street view there.
 */
@SuppressWarnings("deprecation")
public class Foto_Tab extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_tab_main);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("key2"));
		String foto = String.format(Locale.US, "https://maps.google.com/maps?layer=c&cbll=%f,%f",
				intent.getFloatExtra("key3", 0f), intent.getFloatExtra("key4", 0f));
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("foto").setIndicator(getString(R.string.tab_foto))
				.setContent(new Intent(this, Enlace_Tab.class).putExtra("key5", foto)));
		tabHost.setCurrentTab(0);
	}
}
