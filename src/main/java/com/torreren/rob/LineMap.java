/*
 * Shows a tabbed screen for one line, identified by the "key" string extra. It records that key
 * through DBAdapter_Parse, then builds three tabs, each hosting its own activity (IconLinea,
 * MapLinea, LineDetails). It also offers a help dialog from the options menu. The database is
 * opened and closed around each of its two writes. The first and third tabs receive the same key,
 * and the second tab is started without it.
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

public class LineMap extends TabActivity {

	private final static int MENU_ITEM_AYUDA = Menu.FIRST; //1
	
	// Base de datos
		DBAdapter_Parse db;
		
		long rowid;
		
	    String abb;
	    
	    Button schematic_button;
	    Button cartographic_button;
	    
	    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.map_tab_main);
	    
	    // Crear el base de datos
        db = new DBAdapter_Parse(this);
        
        Intent intent = getIntent();
		// abb is null when the launching intent has no "key" extra; it is passed on unchanged to
		// the database calls and to two of the tab intents.
		abb = intent.getStringExtra("key");
		
        db.open();
        
        // The key is written twice, each write in its own open/close pair: first as a new title
        // entry, then over the row with id 1.
        db.insertTitle(abb, "azul");
        db.close();
        
        db.open();
        
        db.updateTitle(1, abb, "azul");
	    db.close();
	   
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent1;  // Reusable Intent for each tab
	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, IconLinea.class);
	    intent.putExtra("key", abb);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("schema").setIndicator(getString(R.string.schematic_tab),
	                      res.getDrawable(R.drawable.ic_map_tab_schematic))
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Do the same for the other tabs
	    intent1 = new Intent().setClass(this, MapLinea.class);
	    spec = tabHost.newTabSpec("carto").setIndicator(getString(R.string.carto_tab),
	                      res.getDrawable(R.drawable.ic_map_tab_carto))
	                  .setContent(intent1);
	    tabHost.addTab(spec);
	    
	    // Selecting tab 0 now, and again after the third tab is added, leaves the schematic tab
	    // showing first.
	    tabHost.setCurrentTab(0);
	    
	    intent = new Intent().setClass(this, LineDetails.class);
	    intent.putExtra("key", abb);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    spec = tabHost.newTabSpec("plano").setIndicator(getString(R.string.plano_tab),
	                      res.getDrawable(R.drawable.ic_map_tab_detalles))
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    tabHost.setCurrentTab(0);
	}
	
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window w = getWindow();
	  // Requests a 32-bit window pixel format for the screen once it is attached.
	  w.setFormat(PixelFormat.RGBA_8888);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ITEM_AYUDA, 0, R.string.menu_item_ayuda);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the help item is handled and returns true; any other id returns false, so the item
		// is reported as not consumed.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case MENU_ITEM_AYUDA:
			//Dialogo de ayuda
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.ayuda_titel));
			builder.setIcon(R.drawable.icon);
			builder.setMessage(getString(R.string.menu_item_ayuda_lineas));
			// With cancelable off, the back key does not close the dialog; only the "volver"
			// button does, by cancelling it.
			builder.setCancelable(false)
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
			return true;
		}
		return false;
	}
}
