/*
 * Lets the user search a list of stops passed in by the caller and returns the index of the chosen
 * stop. The PARADAS and POSITION extras supply the list and the first scroll position, and an
 * ArrayAdapter is filtered again on each keystroke. On a tap, the item's text is matched against
 * the stop names read from the DBAdapter_Paradas database. The matching database index, not the
 * position in the passed list, goes back under PARADAS with RESULT_FIRST_USER.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchDialogActivity_emt_stops extends Activity implements TextWatcher, AdapterView.OnItemClickListener{

    private static final int SUCCESS_RETURN_CODE = RESULT_FIRST_USER;
    private EditText busqueda;
    private ListView lista_resultados;
    private ArrayAdapter<Estacion> adapter;
    private ArrayList<Estacion> list;
    /**
     * Stays null until the first tap, then holds the names loaded from the database on each tap.
     */
    private List<String> las_paradas = null;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {                        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.search_layout_emt_stops);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        this.busqueda = (EditText) findViewById(R.id.search_box);

        this.lista_resultados = (ListView) findViewById(R.id.search_results);
               
        // Unchecked cast: the intent must carry extras, and PARADAS must hold an ArrayList of
        // Estacion.
        this.list = (ArrayList<Estacion>)this.getIntent().getExtras().get("PARADAS");
        
        // This dialog reads the key POSITION, not POSICION; it reads as 0 when absent.
        int position = this.getIntent().getExtras().getInt("POSITION");
        
        this.adapter = new ArrayAdapter<Estacion>(this, R.layout.spinner_layout, this.list); 
        this.lista_resultados.setAdapter(this.adapter);
        this.busqueda.addTextChangedListener(this);
        this.lista_resultados.setOnItemClickListener(this);
        this.lista_resultados.setSelection(position);        
    }
        
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	 this.adapter.getFilter().filter(s);        
    }

    public void onItemClick(AdapterView<?> parenet, View view, int position, long id) {
    	Intent data = new Intent();

    	String elemento ="";

		// The tapped row's toString() text is the key matched against database names below, so
		// both must render the same text.
		elemento = this.lista_resultados.getItemAtPosition(position).toString();

		DBAdapter_Paradas mDbEmt = DBAdapter_Paradas.getDBAdapterInstance(this);

		try {

			// An IOException here is only logged, and the code still goes on to openDataBase.
			mDbEmt.createDataBase();

		} catch (IOException ioe) {
			Log.i("*** select ", ioe.getMessage());
		}

		mDbEmt.openDataBase();

		this.las_paradas = mDbEmt.getAllBusStops();

		// The first equal name wins. For example, text equal to the third name returned puts 2.
		// With no match, no extra is set.
		for(int i = 0; i < this.las_paradas.size(); i++){
			if(this.las_paradas.get(i).equals(elemento)){
				data.putExtra("PARADAS", i);
				break;
			}
		}

		// Closed before the result is sent, so the connection is not left open after finish().
		mDbEmt.close();		
                
        setResult(SUCCESS_RETURN_CODE, data);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.busqueda.removeTextChangedListener(this);
    }
}
