package com.torreren.rob;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The metro lines; a line opens LineMap with its code as the station database stores it. */
public class Lines extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, getResources().getStringArray(R.array.lineas_nombres)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, LineMap.class);
		intent.putExtra("key", getResources().getStringArray(R.array.lineas_codigos)[position]);
		startActivity(intent);
	}
}
