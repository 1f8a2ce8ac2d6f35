/*
 * Hosts two tabs for the return direction of a bus line: a schematic plan shown by
 * EMT_Map_vuelta_WV, and a map. onCreate forwards the "linea", "linea_mapa", "ida_vuelta" and
 * "plano" extras it received to the child activities, then opens on the plan tab.
 */
package com.torreren.rob;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

public class EMT_PlanoyMapa_Vuelta extends TabActivity {

	Button cartographic_button;
	Button schematic_button;
	/**
	 * The incoming extras replace these in onCreate; an absent extra yields null, not these
	 * defaults.
	 */
	String linea = "1";
	String linea_mapa = "1";
	String ida_vuelta = "ida";
	String plano = "512";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emt_map_tab_plano_mapa);
		
		Intent intent = this.getIntent();
		
		linea = intent.getStringExtra("linea");
		linea_mapa = intent.getStringExtra("linea_mapa");
		ida_vuelta = intent.getStringExtra("ida_vuelta");
		plano = intent.getStringExtra("plano");
		
		                //Resources to retrieve button icons...
		        final Resources res = this.getResources();
		final TabHost tabHost = this.getTabHost();
		
		//SCHEMATIC TAB
	    final Intent schematic = (new Intent()).setClass(this, EMT_Map_vuelta_WV.class);
	    schematic.putExtra("linea", linea);
	    schematic.putExtra("plano", plano);
	    schematic.putExtra("linea_mapa", linea_mapa);
	    schematic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    tabHost.addTab(tabHost.newTabSpec("schema")
                .setIndicator(getString(R.string.plano), 
                        res.getDrawable(R.drawable.ic_schema))
                .setContent(schematic));
	
		
		//MAP TAB
	    final Intent Mapa = (new Intent()).setClass(this, EMT_Mapa_Ida.class);
	    Mapa.putExtra("linea", linea);
	    Mapa.putExtra("linea_mapa", linea_mapa);
	    Mapa.putExtra("ida_vuelta", ida_vuelta);
	    Mapa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    tabHost.addTab(tabHost.newTabSpec("carto")
                .setIndicator(getString(R.string.mapa), 
                        res.getDrawable(R.drawable.map_emt))
                .setContent(Mapa));

		// Opens on the plan tab, the first one added.
		tabHost.setCurrentTab(0);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
}
