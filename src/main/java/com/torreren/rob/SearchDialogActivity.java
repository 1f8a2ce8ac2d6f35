/*
 * Station picker shown as a dialog. It receives a list of Estacion and a starting position through
 * intent extras and shows the stations in a list that the text box filters. On a tap, it returns
 * the index of the chosen station in the original list, not its position in the filtered list.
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

public class SearchDialogActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {
	
	/**
	 * The result code is 1, not Activity.RESULT_OK, so callers must check for 1.
	 */
	private static final int SUCCESS_RETURN_CODE = 1;
	
	private EditText busqueda;
	private ListView lista_resultados;
	private ArrayAdapter<Estacion> adapter;
	private ArrayList<Estacion> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.search_layout);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		busqueda = (EditText) findViewById(R.id.search_box);
		lista_resultados = (ListView) findViewById(R.id.search_results);
		
		// The extras must hold the ESTACIONES list. Without extras, getExtras returns null and the
		// screen fails here.
		list = (ArrayList<Estacion>)getIntent().getExtras().get("ESTACIONES");
		int position = getIntent().getExtras().getInt("POSICION");
		
		adapter = new ArrayAdapter<Estacion>(this, android.R.layout.simple_spinner_dropdown_item, list);		
		lista_resultados.setAdapter(adapter);
		
		busqueda.addTextChangedListener(this);
		lista_resultados.setOnItemClickListener(this);
		
		// Scrolls to the caller's current station.
		lista_resultados.setSelection(position);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// No requerido	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ArrayAdapter's filter matches the typed text against each station's toString.
		adapter.getFilter().filter(s);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// No requerido
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int posicion, long id) {
		
		Intent intent = new Intent();
		Estacion est = (Estacion) adapter.getItemAtPosition(posicion);
		
		// Filtering changes positions, so the tapped item is matched back by equals. For example,
		// a filter leaving a single station at position 0 that was index 7 returns 7. If nothing
		// matches, the result carries no ESTACION extra.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(est)) {
				intent.putExtra("ESTACION", i);
				break;
			}
		}
		
		setResult(SUCCESS_RETURN_CODE, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the text box when the screen is destroyed.
		busqueda.removeTextChangedListener(this);
	}

}
