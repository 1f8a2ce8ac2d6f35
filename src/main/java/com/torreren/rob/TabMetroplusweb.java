package com.torreren.rob;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Metro+ web: the tab host of Metroplusweb ("mapa"), Horariosweb ("horarios") and StreetViewweb
 * ("foto"). The last two start disabled; Metroplusweb enables one when a link gives it its page
 * (in this activity's intent, extras "url" and "url_foto").
 */
@SuppressWarnings("deprecation")
public class TabMetroplusweb extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_tab_main);
		addTab("mapa", R.string.tab_mapa, Metroplusweb.class, true);
		addTab("horarios", R.string.tab_horarios, Horariosweb.class, false);
		addTab("foto", R.string.tab_foto, StreetViewweb.class, false);
		getTabHost().setCurrentTab(0);
	}

	private void addTab(String tag, int label, Class<?> screen, boolean enabled) {
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setEnabled(enabled);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
	}

	public TabHost getMyTabHost() {
		return getTabHost();
	}
}
