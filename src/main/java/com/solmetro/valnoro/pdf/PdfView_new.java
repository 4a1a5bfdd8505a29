/*
 * Image view that shows a page bitmap placed through its image matrix. It keeps the bitmap shown
 * now and an original that restoreOriginalImageBitmap can show again, and it stores a page index
 * for its callers.
 */
package com.solmetro.valnoro.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class PdfView_new extends AppCompatImageView {
	
	private Bitmap bitmap;
	private Bitmap originalBitmap;
	private int pageIndex;
	

	public PdfView_new(Context context) {
		
		super(context);
		
		// With MATRIX, the image is placed through the view's image matrix and not fitted to the
		// view.
		setScaleType(ImageView.ScaleType.MATRIX);
		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Every path that shows a bitmap, including setOriginalImageBitmap and
		// restoreOriginalImageBitmap, records it here.
		bitmap = bm;
	}
	
	public void setOriginalImageBitmap(Bitmap bm) {
		setImageBitmap(bm);
		originalBitmap = bm;
	}
	
	public Bitmap getOriginalImageBitmap() {
		return originalBitmap;
	}

	public void restoreOriginalImageBitmap() {
		setImageBitmap(originalBitmap);
	}

	/**
	 * Both bitmaps are recycled and the view shows nothing. After this the original cannot be
	 * restored, and isImageShown returns false.
	 */
	public void recycle() {
		setImageDrawable(null);
		if (originalBitmap!=null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public boolean isImageShown() {
		return bitmap!=null;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
}
