/*
 * Shows each GDServiceProvider as a row with its icon and name, inflating a fresh row for every
 * position.
 */
package com.solmetro.gd.valnoro.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDServiceProvider;

import java.util.List;

public class IconAndTextListAdapter extends ArrayAdapter<GDServiceProvider> {

	public IconAndTextListAdapter(AppCompatActivity context,
			List<GDServiceProvider> listitems) {
		// The resource id is 0 because getView inflates its own layout and never uses the base
		// class row.
		super(context, 0, listitems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		// convertView is not reused, so each call builds a new row.
		View view = inflater.inflate(R.layout.listviewlayout, null);
		GDServiceProvider provider = getItem(position);
		ImageView imageView = view.findViewById(R.id.image);
		// The provider's bitmap is wrapped in a drawable for the ImageView.
		imageView.setImageDrawable(new BitmapDrawable(provider.getIcon()));
		TextView textView = view.findViewById(R.id.text);
		textView.setText(provider.getName());
		return view;
	}
}
