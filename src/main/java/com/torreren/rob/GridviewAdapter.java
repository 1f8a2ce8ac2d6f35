/*
 * Cells of the line status grids: each cell shows the line's icon, its status light and its name.
 * The callers fill the three lists in separate passes over a page, so they may differ in size: the
 * names set the number of cells, and a cell past the end of the lights or icons shows no image.
 */
package com.torreren.rob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> listCountry;
	private ArrayList<Integer> listFlag;
	private ArrayList<Integer> listIcons;

	public GridviewAdapter(Activity activity, ArrayList<String> listCountry, ArrayList<Integer> listFlag,
			ArrayList<Integer> listIcons) {
		super();
		this.activity = activity;
		this.listCountry = listCountry;
		this.listFlag = listFlag;
		this.listIcons = listIcons;
	}

	@Override
	public int getCount() {
		return listCountry.size();
	}

	@Override
	public String getItem(int position) {
		return listCountry.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.gridview_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(listCountry.get(position));
		imagen((ImageView) convertView.findViewById(R.id.imageView1), listIcons, position);
		imagen((ImageView) convertView.findViewById(R.id.imageView2), listFlag, position);
		return convertView;
	}

	// the image at that position of the list, or none when the list is shorter
	private static void imagen(ImageView imagen, ArrayList<Integer> lista, int position) {
		if (position < lista.size()) {
			imagen.setImageResource(lista.get(position));
		} else {
			imagen.setImageDrawable(null);
		}
	}
}
