/*
 * Hosts five map screens as tabs of a TabHost, each tab starting its own activity from an intent:
 * MetroSchematicMap, MetroCartographicMap, TouristMap, CercaniasSchematicMap and BiciMap, with the
 * first one selected at start. Once attached, the window switches to a 32-bit pixel format. The
 * options menu holds a single help item that opens a dialog closed only by its back button.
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

public class MetroMap extends TabActivity {
	
	/**
	 * Item id compared in onOptionsItemSelected to recognise the help entry.
	 */
	private static final int MENU_ITEM_AYUDA = Menu.FIRST;
	
	Button schematic_button;
	Button cartographic_button;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_tab_main);
        Resources res = getResources(); // Resource object to get Drawables
        // getTabHost looks up the TabHost with the android.R.id.tabhost id, so map_tab_main must
        // provide one.
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MetroSchematicMap.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("schema").setIndicator(getString(R.string.schematic_tab),
                          res.getDrawable(R.drawable.ic_map_tab_schematic))
                      .setContent(intent);
        // Each tab is identified by its tag ("schema", "carto", "tourist", "cercanias", "bici"),
        // and its content is the activity started from the intent set on the spec.
        tabHost.addTab(spec);
        
       // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MetroCartographicMap.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("carto").setIndicator(getString(R.string.carto_tab),
                          res.getDrawable(R.drawable.ic_map_tab_carto))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TouristMap.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("tourist").setIndicator(getString(R.string.turista_tab),
                          res.getDrawable(R.drawable.ic_map_tab_turista))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, CercaniasSchematicMap.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("cercanias").setIndicator(getString(R.string.cercanias_tab),
                          res.getDrawable(R.drawable.ic_map_tab_cercanias))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, BiciMap.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("bici").setIndicator(getString(R.string.bicicleta),
            res.getDrawable(R.drawable.bici48))
        .setContent(intent);
		tabHost.addTab(spec);

 
     
        // Index 0 is the first tab added, so the schematic map opens first.
        tabHost.setCurrentTab(0);
        
        
        
	}
    
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Eliminates color banding
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		
		 // Group 0 and order 0; the id ties this item to the case in onOptionsItemSelected.
		 menu.add(0, MENU_ITEM_AYUDA, 0, R.string.menu_item_ayuda);
		 
		 // Returning true makes the menu display.
		 return true;
	 }
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 super.onOptionsItemSelected(item);
		
		 // Only the help id is handled; any other item falls through to return false.
		 switch(item.getItemId()) {
		 
		 case MENU_ITEM_AYUDA:
			
			 
			 AlertDialog.Builder ayuda = new AlertDialog.Builder(this);
			 ayuda.setTitle(getString(R.string.ayuda_titel));
			 ayuda.setIcon(R.drawable.icon);
			 ayuda.setMessage(getString(R.string.menu_item_ayuda_mapa));
			 // A non-cancelable dialog ignores the back key and outside touches, so the negative
			 // button is the only way to close it.
			 ayuda.setCancelable(false).setNegativeButton(getString(R.string.volver),
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                        }
		                    });
		       
		        ayuda.show();
			 
			 return true;
		 }
		 
		 
		 // false signals that this activity did not handle the item.
		 return false;
		 
	 }
	
   }
