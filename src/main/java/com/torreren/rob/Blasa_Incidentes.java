/*
 * Hosts two tabs, each running its own activity: Blasa_Arriva and Blasa_Interbus, with the first
 * selected at start. The options menu offers a help dialog and a back item that simply finishes
 * this activity. onAttachedToWindow requests a 32-bit window format.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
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

public class Blasa_Incidentes extends TabActivity {

	/**
	 * Ids start at Menu.FIRST and differ by one, so the switch in onOptionsItemSelected can tell
	 * the two items apart.
	 */
	private static final int MENU_ITEM_AYUDA = Menu.FIRST;
	private static final int VOLVER_A_METRO = Menu.FIRST + 1;
	Button schematic_button;
	Button cartographic_button;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests 8 bits per colour channel after attach, when the window exists.
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);      
        
        setContentView(R.layout.blasa_map_tab_main);
        Resources res = getResources(); // Resources object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  		// Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the Arriva tab (to be reused)
	    intent = new Intent().setClass(this, Blasa_Arriva.class);        
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("schema").setIndicator(getString(R.string.arrivadeblas),
                          res.getDrawable(R.drawable.ic_arriva))
                          .setContent(intent);
	    // The spec is built from the intent assigned just before, and the intent is only
	    // reassigned after addTab, so each tab keeps its own target activity.
	    tabHost.addTab(spec);
	        
	    // Do the same for the Interbus tab
	    intent = new Intent().setClass(this, Blasa_Interbus.class);
	    spec = tabHost.newTabSpec("carto").setIndicator(getString(R.string.interbus),
                          res.getDrawable(R.drawable.ic_interbus))
                          .setContent(intent);
	    tabHost.addTab(spec);
	       
	    //set Arriva tab open
        tabHost.setCurrentTab(0);      
    }    

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// Both items share group 0 and order 0, so they appear in the order they are added.
    	menu.add(0,MENU_ITEM_AYUDA,0,R.string.menu_item_ayuda);
    	menu.add(0,VOLVER_A_METRO,0, getString(R.string.volver_metro));
    	return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	Context mContext = this;
	    switch (item.getItemId())
	    {
	    case MENU_ITEM_AYUDA:
	        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
	        alertDialog.setTitle(getString(R.string.ayuda_titel_blasa));
	        alertDialog.setIcon(R.drawable.blasa_low);
	        alertDialog.setMessage(getString(R.string.ayuda_blasa_incidencias));
	        // Not cancelable, so the back key or an outside tap does not close it; only the Volver
	        // button does.
	        alertDialog.setCancelable(false);	        
	        alertDialog.setNegativeButton(getString(R.string.volver),new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	               dialog.cancel();	        		  
	            }
	        });            
	        alertDialog.show(); 
		    // Breaking out reaches the final return true, marking the help item as handled.
		    break;

	    case VOLVER_A_METRO:	 		         
	        // Finishing closes this tab host and its tabs, returning to the screen beneath it.
	        finish();
	    	return true;
	    default:
	        // Unknown ids return false, reporting the item as not handled here.
	        return false;
	    }
	    return true;		
	}
   
}
