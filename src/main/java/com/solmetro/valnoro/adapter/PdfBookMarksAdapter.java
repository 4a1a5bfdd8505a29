/*
 * Lists one level of a PDF bookmark tree: an optional first row for the current bookmark, followed
 * by its child bookmarks. Tapping a row finishes the activity with a result that carries a page
 * number. Tapping the child marker on a row that has children opens a nested bookmarks activity
 * for that child. hasParentBookmark decides whether the first row exists, and getCount, getItem
 * and getView all shift positions by one when it does.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.PdfBookMarksActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.pdf.model.PdfBookmark;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;

import java.util.List;

public class PdfBookMarksAdapter extends BaseAdapter {
	private PdfBookMarksActivity mActivity;
	private LayoutInflater inflater = null;
	PdfBookmark mPdfBookmarks;
	private FolderOrDocument mFod;
	private List<ActivityLogRecordJson> mRecordsList;

	public class Holder {
		TextView tvBookmarkTitle;
		ImageView imgParent;
		ImageView imgChilds;
	}

	public PdfBookMarksAdapter(PdfBookMarksActivity activity, PdfBookmark pdfBookmarks, FolderOrDocument fod) {
		this.mActivity = activity;
		this.mPdfBookmarks = pdfBookmarks;
		mFod = fod;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// With no child list the adapter is empty, even when the current bookmark has a title.
		if (mPdfBookmarks.getChildBookmarks() == null){
			return 0;
		}

		int nCount = mPdfBookmarks.getChildBookmarks().size();

		if (hasParentBookmark()){
			nCount +=1;
		}

		return nCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Example: a titled bookmark with 3 children gives 4 rows; position 0 is the bookmark
		// itself and position 2 maps to child index 1.
		if (position == 0 && hasParentBookmark()) {
			return mPdfBookmarks;
		}
		return mPdfBookmarks.getChildBookmarks().get(hasParentBookmark() ? position-1 : position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		View rowView = inflater.inflate(R.layout.pdf_bookmars_row_layout, null);

		holder.tvBookmarkTitle = (TextView) rowView.findViewById(R.id.bookmark_title);
		holder.imgChilds = (ImageView) rowView.findViewById(R.id.bookmark_childs);
		holder.imgParent = (ImageView) rowView.findViewById(R.id.bookmark_parent);
		holder.tvBookmarkTitle.setText(((PdfBookmark) getItem(position)).getBookMarkTitle());

		if (position == 0 && hasParentBookmark()) {
			holder.imgParent.setVisibility(View.VISIBLE);
			holder.imgChilds.setVisibility(View.INVISIBLE);
		} else {
			holder.imgParent.setVisibility(View.INVISIBLE);
			// The marker shows whenever the child list is non-null, even if that list is empty.
			holder.imgChilds.setVisibility(((PdfBookmark) getItem(position)).getChildBookmarks() == null ? View.INVISIBLE : View.VISIBLE);
				if (((PdfBookmark) getItem(position)).getChildBookmarks() != null) {
					final PdfBookmark childBookmarks = (PdfBookmark) getItem(position);
					holder.imgChilds.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PdfBookMarksActivity.startActivityForResult(mActivity, childBookmarks, mFod);
						}
					});
				}
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent row sends PdfBookMarksActivity.oneBackOnlyFlag in place of its page.
				// Every row returns result code 103 with the value under "bookmarks_page".
				int pageNumber = ((PdfBookmark)getItem(position)).getBookMarkPage();
				if(position == 0 && hasParentBookmark()){
					pageNumber = PdfBookMarksActivity.oneBackOnlyFlag;
				}
				Intent resultData = new Intent();
				resultData.putExtra("bookmarks_page", pageNumber);
				mActivity.setResult(103, resultData);
				mActivity.finish();
			}
		});
		return rowView;
	}

	/**
	 * True only when the current bookmark is non-null and has a non-empty title.
	 */
	private boolean hasParentBookmark(){
		return (mPdfBookmarks != null && !TextUtils.isEmpty(mPdfBookmarks.getBookMarkTitle()));
	}
}
