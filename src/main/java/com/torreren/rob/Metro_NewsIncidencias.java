/*
 * A tab container with three tabs, one each for line disruptions, a message feed and news. Each
 * tab hosts a separate activity started through its own Intent. The tags "disruptions", "schema"
 * and "carto" identify the tabs, and the first one is selected on creation.
 */
package com.torreren.rob;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

	public class Metro_NewsIncidencias extends TabActivity{

		 @Override
		 public void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      setContentView(R.layout.metro_tab_news_incidencias);
		      
		      Resources res = getResources(); // Resource object to get Drawables
		      TabHost tabHost = getTabHost();  // The activity TabHost
		      TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		      Intent intent;  // Reusable Intent for each tab


		      intent = new Intent().setClass(this, Metro_Incidencias_Lineas.class);
		      // Each tab gets a fresh Intent with FLAG_ACTIVITY_NEW_TASK before its spec is built.
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      spec = tabHost.newTabSpec("disruptions").setIndicator(getString(R.string.incidencias_lineas),res.getDrawable(R.drawable.status_linea)).setContent(intent);
		      tabHost.addTab(spec);

		      intent = new Intent().setClass(this, Metro_Incidencias_Tweet.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      spec = tabHost.newTabSpec("schema").setIndicator(getString(R.string.incidencias_tweets),res.getDrawable(R.drawable.twitter)).setContent(intent);
		      tabHost.addTab(spec);


		      intent = new Intent().setClass(this, Metro_Incidencias.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      spec = tabHost.newTabSpec("carto").setIndicator(getString(R.string.news_metro),res.getDrawable(R.drawable.metro_news)).setContent(intent);
		      tabHost.addTab(spec);

		      // Index 0 is the disruptions tab, the first one added.
		      tabHost.setCurrentTab(0);
		 
		}				
		
		
		@Override
		public void onAttachedToWindow(){
			super.onAttachedToWindow();
			Window window = getWindow();
			// Switches the window to 32-bit RGBA once it is attached.
			window.setFormat(PixelFormat.RGBA_8888);
		}

	 }
