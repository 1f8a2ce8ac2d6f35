/*
 * Shows a searchable list of Estacion objects passed in through the launching intent and returns
 * the index of the one the user taps. onCreate fills an ArrayAdapter with the list and scrolls to
 * the passed position. Each text change in the search box filters the adapter again. onItemClick
 * finds the tapped item in the full list and finishes with RESULT_FIRST_USER.
 */
package com.torreren.rob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class SearchDialogActivity_emt extends Activity implements TextWatcher, AdapterView.OnItemClickListener{

    /**
     * Set only in onItemClick; leaving the activity any other way gives the caller the platform's
     * default result instead.
     */
    private static final int SUCCESS_RETURN_CODE = RESULT_FIRST_USER;
    private EditText busqueda;
    private ListView lista_resultados;
    private ArrayAdapter<Estacion> adapter;
    private ArrayList<Estacion> list;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {                        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        setContentView(R.layout.search_layout_emt);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        this.busqueda = (EditText) findViewById(R.id.search_box);

        this.lista_resultados = (ListView) findViewById(R.id.search_results);
               
        // Unchecked cast: the intent must carry extras, and ESTACIONES must hold an ArrayList of
        // Estacion, or onCreate throws.
        this.list = (ArrayList<Estacion>)this.getIntent().getExtras().get("ESTACIONES");
        
        int position = this.getIntent().getExtras().getInt("POSICION");
        this.adapter = new ArrayAdapter<Estacion>(this, R.layout.spinner_layout, this.list);   
        this.lista_resultados.setAdapter(this.adapter);
        this.busqueda.addTextChangedListener(this);
        this.lista_resultados.setOnItemClickListener(this);
        // Scrolls to the caller's current index; POSICION reads as 0 when the extra is absent.
        this.lista_resultados.setSelection(position);
    }
        
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The ArrayAdapter filter runs asynchronously and matches on each item's toString(), so
        // later click positions refer to the filtered rows.
        this.adapter.getFilter().filter(s);
    }

    public void onItemClick(AdapterView<?> parenet, View view, int position, long id) {
        Intent data = new Intent();
                
        Estacion elemento = (Estacion)parenet.getItemAtPosition(position);
                
        // Because position counts filtered rows, the item is looked up again in the full list by
        // equals(). If nothing matches, no ESTACION extra is added.
        for(int i = 0; i < this.list.size(); i++){
            if(this.list.get(i).equals(elemento)){
                data.putExtra("ESTACION", i);
                break;
            }
        }
                
        setResult(SUCCESS_RETURN_CODE, data);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that onCreate registered on the search box.
        this.busqueda.removeTextChangedListener(this);
    }
}
