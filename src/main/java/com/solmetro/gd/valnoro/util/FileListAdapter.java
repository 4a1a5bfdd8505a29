/*
 * Shows a list of FileModel items as rows, each with a name label and a checkbox, and keeps the
 * tick on the most recently clicked file. getView binds each row from its model and stores the
 * model in the checkbox tag. The shared click listener reads that tag. When the click lands on a
 * different file, it clears the previously clicked file in the model and unticks its row if that
 * row is on screen.
 */
package com.solmetro.gd.valnoro.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileModel> {

	private final List<FileModel> list;
	/**
	 * Static, so every adapter instance shares it and it outlives any single adapter; it holds the
	 * file whose checkbox was clicked last.
	 */
	private static FileModel previousFile;

	public FileListAdapter(AppCompatActivity context, List<FileModel> listitems) {
		super(context, R.layout.filelistrowlayout, listitems);
		// Keeps the same list that was handed to ArrayAdapter, so changes made through it show up
		// in getCount and getItem.
		this.list = listitems;
	}

	/**
	 * Replaces the contents in place instead of swapping the reference, so the adapter keeps
	 * working on the list it was built with, and then redraws.
	 */
	public void notifyDataSetChanged(List<FileModel> listItems){
		list.clear();
		list.addAll(listItems);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		protected TextView text;
		protected CheckBox checkbox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			view = inflater.inflate(R.layout.filelistrowlayout, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = view.findViewById(R.id.label);
			viewHolder.checkbox = view.findViewById(R.id.check);
			viewHolder.checkbox
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag is reset on every bind, so a recycled row's listener always
							// acts on the item the row shows now.
							FileModel clickedFile = (FileModel) viewHolder.checkbox
									.getTag();
							clickedFile.setSelected(((CompoundButton) v)
									.isChecked());
							if (previousFile != clickedFile) {
								// Gives -1 when no file was clicked before or that file is no
								// longer in the list; in that case only previousFile is updated.
								int index = list.indexOf(previousFile);
								if(index != -1) {
									previousFile.setSelected(false);
									ListView listView = (ListView) parent;
									// Turns a list index into an on-screen child index, e.g. index
									// 10 with one header and first visible position 8 gives child
									// 3.
									View previousRow = listView.getChildAt(index
											+ listView.getHeaderViewsCount()
											- listView.getFirstVisiblePosition());
									// A row scrolled off screen takes its state from the model when it is bound again.
									if (previousRow != null) {
										((CompoundButton) previousRow
												.findViewById(R.id.check)).setChecked(false);
									}
								}
								previousFile = clickedFile;
							}
						}
					});
			view.setTag(viewHolder);
			viewHolder.checkbox.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.text.setText(list.get(position).getName());
		// setChecked does not fire the click listener, so binding a row leaves the selection
		// unchanged.
		holder.checkbox.setChecked(list.get(position).isSelected());
		return view;
	}
}
