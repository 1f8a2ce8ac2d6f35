package com.torreren.rob.ui;

import java.io.File;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.torreren.rob.R;

/**
 * The metro map viewer: shows the map of the first city of metroLocationValues from
 * <external storage>/metro/mapa/, where Main copies it from the assets and the map download
 * replaces it.
 */
public class MapViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String city = getResources().getStringArray(R.array.metroLocationValues)[0];
		File map = new File(Environment.getExternalStorageDirectory(), "metro/mapa/" + city + ".pmz.ametro");
		Bitmap bitmap = BitmapFactory.decodeFile(map.getPath());
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.sin_mapa), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ImageView view = new ImageView(this);
		view.setImageBitmap(bitmap);
		setContentView(view);
	}
}
