/*
 * Hosts two tabs for a bus line, an information page and a fares page, plus an options menu with
 * help and back entries. onCreate reads the "key1" and "key2" extras and passes them to
 * EMT_wiki_WV under the keys "key" and "key1". The fares tab is started with no extras. The menu
 * either shows a help dialog or closes the activity.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

public class EMT_tarifas_info extends TabActivity {

	Button cartographic_button;
	Button schematic_button;
	/**
	 * Menu ids start at Menu.FIRST, so the two items get distinct consecutive ids.
	 */
	private static final int MENU_ITEM_AYUDA = Menu.FIRST;
	private static final int VOLVER_A_METRO = Menu.FIRST + 1;
	String linea_bus = "";
	String linea_wiki  = "";
	String ok = "ko";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_tab_main);
		
		// Requires a launching intent with extras. key1 holds the text whose first word
		// EMT_wiki_WV later takes as the line number.
		Bundle extras = getIntent().getExtras();
		linea_bus = (String) extras.get("key1");
		linea_wiki = (String) extras.get("key2");
		
		                //Resources to retrieve button icons...
		        final Resources res = this.getResources();
		final TabHost tabHost = this.getTabHost();
		
		//WIKI TAB
	    final Intent wikiInent = (new Intent()).setClass(this, EMT_wiki_WV.class);
	    wikiInent.putExtra("key", linea_bus);
	    wikiInent.putExtra("key1", linea_wiki);
	    wikiInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    tabHost.addTab(tabHost.newTabSpec("carto")
                .setIndicator(getString(R.string.www_emt), 
                        res.getDrawable(R.drawable.ic_www))
                .setContent(wikiInent));
	
		
		//FARES TAB
	    final Intent tarifasInent = (new Intent()).setClass(this, EMT_Map_tarifas_WV.class);
	    // No extras are attached, so the fares activity receives nothing about the selected line
	    // from here.
	    tabHost.addTab(tabHost.newTabSpec("schema")
                .setIndicator(getString(R.string.euro), 
                        res.getDrawable(R.drawable.ic_prices))
                .setContent(tarifasInent));
		

		tabHost.setCurrentTab(0);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_AYUDA, 0, R.string.menu_item_ayuda);
		menu.add(0, VOLVER_A_METRO, 0, getString(R.string.volver_metro_emt));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
		// Unknown ids return false so the framework can keep handling the item; handled ids fall
		// through to return true after the switch.
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case MENU_ITEM_AYUDA:
				   
			  		// Help dialog that can be closed only with its single button, since it is set
			  		// as not cancelable.
			  		AlertDialog.Builder alert = new AlertDialog.Builder(this);
			  	    alert.setTitle(getString(R.string.ayuda_titel_emt));
					alert.setIcon(R.drawable.emt);
			        alert.setMessage(getString(R.string.ayuda_tarifas_wiki));
			        alert.setCancelable(false)
			                .setNegativeButton(getString(R.string.volver),
			                        new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int id) {
			                                dialog.cancel();
			                            }
			                        });
			       	     	    
			        alert.show();
					break;
			// The back entry finishes this tab host and returns to whichever activity launched it.
			case VOLVER_A_METRO:
				finish();
				break;
			default:
				return false;
		}
		return true;
	}
}
