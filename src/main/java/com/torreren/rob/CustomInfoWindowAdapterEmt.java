/*
 * Same marker info-window rendering as the other adapter, with a few differences. It inflates its
 * own layout and ends the distance text with the sitoemt resource. It also treats a null snippet
 * as empty. When the link case fires, it stores the snippet as the name in row 1 of the address
 * database. Both map callbacks fill one shared view. Each render sets miloc and markerloc, and
 * calcular_distancia_yo then writes text and str_address for the chosen case to display.
 */
package com.torreren.rob;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;

public class CustomInfoWindowAdapterEmt implements GoogleMap.InfoWindowAdapter {
    /**
     * One inflated view reused for every marker, so values left unset stay from the previous
     * render.
     */
    private final View mWindow;
    private Context mContext;
    private String mEnlace;
    private DBAdapterAddress db;
    private double mi_latitud;
    private double mi_longitud;
    /**
     * Caller-supplied user position; a longitude of 0.0 is read as no position known.
     */
    LatLng mi_Ubicacion;
    private double marker_latitud;
    private double marker_longitud;
    Location miloc;
    Location markerloc;
    private String text;
    /**
     * Both strings are filled by calcular_distancia_yo; the link case shows text and the
     * selected-address case shows str_address.
     */
    private String str_address;
    
    public CustomInfoWindowAdapterEmt(Context context, LatLng mi_Ubicacion) {
        mContext = context;
        mWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window_emt, null);
        this.mi_Ubicacion = mi_Ubicacion;
    }
    
    private void rendowWindowText(Marker marker, View view){
    	Button enlace = (Button)view.findViewById(R.id.enlace);
        
        String snippet = marker.getSnippet();
        TextView tvDescripcion = ((TextView)view.findViewById(R.id.descripcion));
        
        // Normalising null to "" lets the equals and contains checks below run on markers without
        // a snippet.
        if (snippet == null) {
        	snippet = "";
        }
        
        if(!snippet.equals("")){
        	tvDescripcion.setText(snippet);
        }
        
        LatLng location_marker = marker.getPosition();
    	
    	markerloc = new Location("");
		markerloc.setLatitude(location_marker.latitude);
		markerloc.setLongitude(location_marker.longitude);
        
        TextView tvDistancia = ((TextView)view.findViewById(R.id.distancia));
        // no own location known, or the marker is the user's own position
        if(mi_Ubicacion.longitude == 0.0 || snippet.contains(mContext.getString(R.string.tu_ubicacion))) {
        	tvDistancia.setText("");
    		enlace.setVisibility(View.INVISIBLE);
    		
    		db = new DBAdapterAddress(this.mContext);
			db.open();
			// Placeholder values replace row 1 so an older marker's address is not kept.
			db.updateTitle(1, "Invalido", 0.0, 0.0, "invalido", "invalido");
			db.close();
    		
    	// the marker is the selected address
        } else if (snippet.contains(mContext.getString(R.string.tu_direccion_seleccionadad))) {
        	enlace.setVisibility(View.INVISIBLE);
        	
        	miloc = new Location("");
        	miloc.setLatitude(mi_Ubicacion.latitude);
        	miloc.setLongitude(mi_Ubicacion.longitude);
        	
        	str_address = "";
        	// Needs miloc and markerloc set first; the result read here is str_address.
        	calcular_distancia_yo();
        	tvDistancia.setText(str_address);
        	
        	db = new DBAdapterAddress(this.mContext);
			db.open();
			db.updateTitle(1, "Invalido", 0.0, 0.0, "invalido", "invalido");
			db.close();
    		
        } else {
        	
        	enlace.setVisibility(View.VISIBLE);
        	
        	miloc = new Location("");
        	miloc.setLatitude(mi_Ubicacion.latitude);
        	miloc.setLongitude(mi_Ubicacion.longitude);
        	
        	text = "";
        	calcular_distancia_yo();
        	tvDistancia.setText(text);
        	
        	db = new DBAdapterAddress(this.mContext);
			db.open();
			// The raw snippet goes in the name column, and may be null here since only the local
			// copy was normalised.
			db.updateTitle(1, "Address", location_marker.latitude, location_marker.longitude, marker.getSnippet(), marker.getTitle());
			db.close();
        }
	}
   
    @Override
    public View getInfoWindow(Marker marker) {
    	
        // A non-null result here makes the map use this view as the full window, so
        // getInfoContents is not asked.
        rendowWindowText(marker, mWindow);
        return mWindow;
        
    }
    
    @Override
    public View getInfoContents(Marker marker) {
    	
        rendowWindowText(marker, mWindow);
        return mWindow;
        
    }
    
    private void calcular_distancia_yo() {
        
        float distance = miloc.distanceTo(markerloc);
        
        // Integer division after truncating the metres: 3300.5 m becomes 3300 / 66 = 50 minutes.
        int minutos = (int)distance/66; // Tambien sabemos que 66 metros cubre un viandante en un minuto  :-)
        
        String intervaloTiempo = null;
        
        // Under 60 minutes the count is shown; 60–79 and 80–110 get fixed labels. Beyond 110 the
        // interval stays null and the text omits the time.
        if (minutos < 60) {
            intervaloTiempo = "(" + minutos + " " + mContext.getString(R.string.menosdeunahora) + ")";
        } else {
            if ((minutos >= 60) && (minutos < 80)) {
                intervaloTiempo = "(" + mContext.getString(R.string.unahoraycuarto) + ")";
            } else {
                if ((minutos >= 80) && (minutos <= 110)) {
                    intervaloTiempo = "(" + mContext.getString(R.string.algomasdeunahoraymedia) + ")";
                } else {
                    // mayor no mostramos
                }
            }
        }
        
        // From 1000 m, kilometres are formatted with one decimal after truncating to whole metres;
        // for example, 2049.9 m gives 2049, then 2.049, then "2.0" in the default locale's format.
        if ((int)distance >= 1000) {
            DecimalFormat d = new DecimalFormat( "0.0" );
            float distKM = (float)(int)distance/1000;
            String distancia = d.format(distKM);
            if (intervaloTiempo == null)
            {
                text = mContext.getString(R.string.aqui) + " " + distancia + " " + mContext.getString(R.string.unidad_kilometro) + " " + mContext.getString(R.string.sitoemt);
                str_address = mContext.getString(R.string.aqui) + " " + distancia + " " + mContext.getString(R.string.unidad_kilometro) + " " + mContext.getString(R.string.sitoemt_address);
            } else {
                text = mContext.getString(R.string.aqui) + " " + distancia + " " + mContext.getString(R.string.unidad_kilometro) + " " + intervaloTiempo + " " + mContext.getString(R.string.sitoemt);
                str_address = mContext.getString(R.string.aqui) + " " + distancia + " " + mContext.getString(R.string.unidad_kilometro) + " " + intervaloTiempo + " " + mContext.getString(R.string.sitoemt_address);
            }
        } else {
            // Below 1000 m, the truncated whole-metre value is printed, with the time interval
            // only when one was set.
            if (intervaloTiempo == null)
            {
                text = mContext.getString(R.string.aqui) + " " + String.valueOf((int)distance) + " " + mContext.getString(R.string.unidad_metro) + " " + mContext.getString(R.string.sitoemt);
                str_address = mContext.getString(R.string.aqui) + " " + String.valueOf((int)distance) + " " + mContext.getString(R.string.unidad_metro) + " " + mContext.getString(R.string.sitoemt_address);
            } else {
                text = mContext.getString(R.string.aqui) + " " + String.valueOf((int)distance) + " " + mContext.getString(R.string.unidad_metro) + " " + intervaloTiempo + " " + mContext.getString(R.string.sitoemt);
                str_address = mContext.getString(R.string.aqui) + " " + String.valueOf((int)distance) + " " + mContext.getString(R.string.unidad_metro) + " " + intervaloTiempo + " " + mContext.getString(R.string.sitoemt_address);
            }
        }   
    }
    
}
