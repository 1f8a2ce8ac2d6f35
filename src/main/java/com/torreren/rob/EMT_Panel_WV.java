/*
 * Shows a bus stop's live panel inside a WebView and lets the user save or remove that stop as a
 * favourite. onCreate reads the stop number from the "parada1" extra and builds a local HTML page
 * whose iframe requests the panel for that stop. It then scans the favourites table to decide
 * which of the two buttons to show. The add and delete buttons open dialogs that end in
 * agregardb_emt or eliminar_fav. Each of those opens its own DBAdapter_Fav_EMT, writes, closes it
 * and swaps which button is visible. The lifecycle callbacks at the end drive the banner ad.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class EMT_Panel_WV extends Activity implements View.OnClickListener{
	
	/**
	 * Shared handle used by onCreate and both favourite helpers; each helper replaces it with a
	 * fresh adapter before opening it.
	 */
	DBAdapter_Fav_EMT db;
	WebView map_pic;
	String parada;
	Button bFavorito, bdelFavorito; 
	/**
	 * Row id of the matching favourite found in onCreate; eliminar_fav deletes by this id.
	 */
	long rowid;
	/**
	 * Name typed in the save dialog, trimmed; it falls back to the stop number when blank.
	 */
	String nombre_parada = "";
	/**
	 * Stored name of the matching favourite, shown in the delete confirmation and its toast.
	 */
	String nombre_favorito="";
	
	   private AdView adView;


	      @Override
	      public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        
	        setContentView(R.layout.emt_panel);
	        
	        adView = (AdView) this.findViewById(R.id.adView);
	        // The ad view becomes visible only once an ad actually loads. On failure it is set to
	        // GONE so it takes no layout space.
	        adView.setAdListener(new AdListener() {
	          @Override
	          public void onAdLoaded() {
	            adView.setVisibility(View.VISIBLE);
	          }
	          @Override
	          public void onAdFailedToLoad(final int errorCode) {
	            adView.setVisibility(View.GONE);
	          }
	        });
	        
	        final AdRequest request = new AdRequest.Builder().build();
	        adView.loadAd(request);

	        
	        // Placeholder only; the intent extra below overwrites it before any use.
	        parada="1";
	        
	        bFavorito = (Button) this.findViewById(R.id.bfav);
            bFavorito.setOnClickListener(this);
	        
            bdelFavorito = (Button) this.findViewById(R.id.bdelfav);
	        bdelFavorito.setOnClickListener(this);
	        
	        // The default state assumes the stop is not a favourite; the database scan below flips
	        // it when a match is found.
	        bFavorito.setVisibility(View.VISIBLE);
	        bdelFavorito.setVisibility(View.GONE);
	        
			// The HTML head and body start are assembled here; the iframe and closing tags are
			// appended only after the stop number is read from the intent.
			StringBuilder data = new StringBuilder();
	        
	        data.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
	    	data.append("<html>");
	    	data.append("<head>");
	    	data.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
	    	data.append("<meta name=\"viewport\" content=\"width=device-width\">");
	    	data.append("<title></title>");
	    	data.append("</head>");
	    	data.append("<body bgcolor=\"white\" leftmargin=\"0\" topmargin=\"0\">");

	        
    		map_pic = (WebView) findViewById(R.id.map_pic);
    		WebSettings viewSettings = map_pic.getSettings();
            viewSettings.setSupportZoom(true);
            viewSettings.setBuiltInZoomControls(true);
            viewSettings.setUseWideViewPort(true);
            viewSettings.setLoadWithOverviewMode(true);
            // JavaScript stays off for the outer page, which holds only static markup and the
            // iframe.
            viewSettings.setJavaScriptEnabled(false);
            
        	// Links followed inside the page load in this same WebView rather than in an external
        	// browser.
        	map_pic.setWebViewClient(new myWebClient());
        	
        	map_pic.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        	map_pic.getSettings().setUseWideViewPort(true);
	        
	        // The stop number comes from the launching intent; for example "1234" yields an iframe
	        // source ending in stopnum=1234&size=2.
	        parada = this.getIntent().getStringExtra("parada1");

                data.append("<div align=\"center\"> <iframe name=\"visortest\" src=\"https://www.emtmadrid.es/PMVVisor/pmv.aspx?stopnum="+ parada +"&size=2\" width=\"550\" height=\"400\" frameborder=\"0\" scrolling=\"no\" marginwidth=\"0\" marginheight=\"0\"></iframe></div>");
                data.append("</body>");
            	data.append("</html>");

            	db = new DBAdapter_Fav_EMT(this);
            	db.open();
        		// Column 0 is the row id, column 1 the favourite name and column 2 the stop
        		// number; every row is compared with the current stop as text.
        		Cursor c = db.getAllTitles();
        		if (c.moveToFirst())
        		{
        			do {
        		        // Exact string equality, so "0123" and "123" do not match. When several
        		        // rows match, the last one wins for rowid and nombre_favorito.
        		        if (parada.equals(c.getString(2))) {
        		        	nombre_favorito = c.getString(1);
        		        	rowid = c.getLong(0);
        		        	bFavorito.setVisibility(View.GONE);
        			        bdelFavorito.setVisibility(View.VISIBLE);
        			        db.close();
        		        }
        			} while (c.moveToNext());
        		}
        		c.close();
        		db.close();
        		
        	// Both branches load the same page; any other locale, for example en_US, first shows a
        	// toast saying the content is in Spanish.
        	if (Locale.getDefault().toString().equals("es_ES")) {
        		map_pic.loadData(data.toString(),"text/html; charset=UTF-8", null);
        	}else{		   
        		Toast msg1 = Toast.makeText(EMT_Panel_WV.this,getString(R.string.spanish_version), Toast.LENGTH_LONG);
            	msg1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
            	msg1.show();
            	map_pic.loadData(data.toString(),"text/html; charset=UTF-8", null);
        	}
	 }
	 
	 @Override
		public void onAttachedToWindow() {
		   super.onAttachedToWindow();
		   Window window = getWindow(); 
		   window.setFormat(PixelFormat.RGBA_8888); 
		}
		

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back steps through the WebView's own history first and leaves the activity only when
		    // there is nothing to go back to.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
		        map_pic.goBack();
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Keeps navigation inside the activity: every requested URL is loaded into the same view
		 * and reported as handled.
		 */
		public class myWebClient extends WebViewClient
		{
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		    }

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        view.loadUrl(url);
		        return true;
		    }

		}

		@Override
		public void onClick(View v) 
		{
		    switch (v.getId()) 
		    {
		        case R.id.bfav:
		        	
			  		// Save dialog: the field is pre-filled with the stop number and the cursor
			  		// sits at its end; the length filter caps the name at 22 characters.
			  		AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
			  		final EditText input_alert = new EditText(this);
			        InputFilter[] filterArray = new InputFilter[1];
			        filterArray[0] = new InputFilter.LengthFilter(22);
			  		
			  		alert2.setView(input_alert);
			  		input_alert.setHint(getString(R.string.hint_fav));
			  		input_alert.setText(parada);
			  		input_alert.setFilters(filterArray);
			  		input_alert.setSelection(parada.length());
			  	    alert2.setTitle(getString(R.string.titulo_alert2));
					alert2.setCancelable(false);
					alert2.setIcon(R.drawable.emt);
					alert2.setMessage(getString(R.string.anleitung) + " " + parada + ". " + getString(R.string.anleitung1));
			        // This button has no listener, so pressing it only dismisses the dialog;
			        // saving is on the neutral button.
			        alert2.setPositiveButton(getString(R.string.cancelar), null);
			        
			  	    alert2.setNeutralButton(getString(R.string.grabar_emt), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Whitespace-only input trims to empty and falls back to the stop
							// number, so "  " saves stop 1234 under the name "1234". Both paths
							// then call agregardb_emt.
							nombre_parada = input_alert.getText().toString().trim();
							if (nombre_parada.equals(""))
							{
								nombre_parada = parada;
								agregardb_emt();							
							}else{
								agregardb_emt();
							}
						}
					});

			  	     alert2.show();
					
		            break;
		            
		        case R.id.bdelfav:
		        	 
				  	    // Delete confirmation naming the stored favourite; only the positive
				  	    // answer reaches eliminar_fav.
				  	    AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
					  	alert1.setTitle(R.string.borrar_fav);
					  	alert1.setIcon(R.drawable.emt);
			            alert1.setMessage(getString(R.string.borrar_fav_really) + "\n" + nombre_favorito);
					    alert1.setCancelable(false)
					            .setNegativeButton(R.string.no,
					                    new DialogInterface.OnClickListener() {
					                        public void onClick(DialogInterface dialog, int id) {
					                             dialog.cancel();
					                        }
					                    })
					            .setPositiveButton(R.string.si,
					                    new DialogInterface.OnClickListener() {
					                        public void onClick(DialogInterface dialog, int id) {
					                        	eliminar_fav();
					                        }
					                       
					                    });
					   
					       	     	    
					    alert1.show();
		        	
		            break;
		    }

		}
		
		/**
		 * Inserts the name and stop number as a new row, keeps its row id and name for the delete
		 * button, confirms with a toast, closes the database and switches to the delete button.
		 */
		private void agregardb_emt()
		{
			db = new DBAdapter_Fav_EMT(this);
	    	db.open();
	    	rowid = db.insertTitle(nombre_parada, parada);
	    	nombre_favorito = nombre_parada;
	    	Toast msg1 = Toast.makeText(EMT_Panel_WV.this, getString(R.string.emt_db_agregado1) + " " + nombre_parada + " " + getString(R.string.emt_db_agregado), Toast.LENGTH_LONG);
        	msg1.setGravity(Gravity.BOTTOM, 0, 0);
        	msg1.show();
	    	db.close();
	    	bFavorito.setVisibility(View.GONE);
	        bdelFavorito.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Deletes the row by rowid. The buttons flip back only when deleteTitle reports success;
		 * otherwise an error toast appears and the buttons stay as they were.
		 */
		private void eliminar_fav()
		{
			db = new DBAdapter_Fav_EMT(this);
          	db.open();
          	
          	if(db.deleteTitle(rowid)) 
          	{
          		Toast msg1 = Toast.makeText(EMT_Panel_WV.this, getString(R.string.emt_db_eliminado) + " " + nombre_favorito + " (" + getString(R.string.la_parada) + " " + parada +") " + getString(R.string.emt_db_eliminado1), Toast.LENGTH_LONG);
          		msg1.setGravity(Gravity.BOTTOM, 0, 0);
          		msg1.show();
          		db.close();
            	bFavorito.setVisibility(View.VISIBLE);
                bdelFavorito.setVisibility(View.GONE);
          		
          	}else{
          		Toast msg1 = Toast.makeText(EMT_Panel_WV.this, getString(R.string.emt_db_eliminado2), Toast.LENGTH_LONG);
          		msg1.setGravity(Gravity.BOTTOM, 0, 0);
          		msg1.show();
          		db.close();
          	}
        
		}
		
	
	 @Override
	protected void onResume() {
	    super.onResume();
	    // The ad resumes after the activity itself has resumed; onPause pauses the ad before the
	    // activity pauses, mirroring that order.
	    adView.resume();
	  }

	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    // Guards against the ad view never having been assigned.
	    if (adView != null) {
	      adView.destroy();
	    }
	    
	  }

	  @Override
	  public void onPause() {
	    adView.pause();
	    super.onPause();

	  }
}
