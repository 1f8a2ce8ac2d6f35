package com.torreren.rob;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

public class PricesTimetable extends TabActivity {
	
	//MENU
	private static final int MENU_ITEM_AYUDA 		= Menu.FIRST;	
	private static final int VOLVER_A_METRO =Menu.FIRST+1;

	Button cartographic_button;
	Button schematic_button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_tab_main);

    	//mensaje explicativo del  funcionamiento
    	Toast t2 = Toast.makeText(this, getString(R.string.apaisado), Toast.LENGTH_LONG);t2.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);t2.show();

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, Timetable.class);
		spec = tabHost.newTabSpec("carto").setIndicator(getString(R.string.timetable),
				res.getDrawable(R.drawable.ic_timetable))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the schematic
		intent = new Intent().setClass(this, Prices.class);
		spec = tabHost.newTabSpec("schema").setIndicator(getString(R.string.euro),
				res.getDrawable(R.drawable.ic_prices))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set the Carto tabHost open when Tab is opened forst time
		tabHost.setCurrentTab(0);

		// Tab 3 movil y cobertura
		intent = new Intent().setClass(this, MobileSignal.class);
		spec = tabHost.newTabSpec("phone").setIndicator(getString(R.string.mobile),
				res.getDrawable(R.drawable.ic_mobile))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set the Carto tabHost open when Tab is opened forst time
		tabHost.setCurrentTab(0);

	}

	
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();

        //Formato de color de 32 bits para la ventana
        window.setFormat(PixelFormat.RGBA_8888);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        menu.add(0,MENU_ITEM_AYUDA,0,R.string.menu_item_ayuda);
		menu.add(0,VOLVER_A_METRO,0,getString(R.string.volver_metro));
        return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
        case VOLVER_A_METRO: {
            finish();
            return true;
        }
        case MENU_ITEM_AYUDA: {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle(getString(R.string.ayuda_titel));
			builder.setIcon(R.drawable.icon);
            builder.setMessage(getString(R.string.menu_item_ayuda_precios))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.volver),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        	}
        }
        return false;
    }

}
