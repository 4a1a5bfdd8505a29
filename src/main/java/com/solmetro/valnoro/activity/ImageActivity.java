/*
 * Displays a local image file full screen with pinch zoom, started through showImage with the
 * document and file path as extras. onCreate decodes the file in two passes: it reads the
 * dimensions first, then decodes a copy down-sampled to the display size. Tapping on or outside
 * the photo fades a metadata overlay in or out. The toggle and the animation callbacks share three
 * flags, so taps made while a fade is running are ignored.
 */
package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.model.FolderOrDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends AbstractBaseRoboSherlockFragmentActivity implements PhotoViewAttacher.OnPhotoTapListener, Animation.AnimationListener {

	/**
	 * Extra keys written by showImage and read back in onCreate.
	 */
	public static final String DOC = "DOC";
	public static final String FILE_PATH = "FILE_PATH";
	
	protected PhotoViewAttacher mPhotoViewAttacher = null;
	protected View mMetadataView = null;
	protected Animation mFadeInAnimation = null;
	protected Animation mFadeOutAnimation = null;
	
	protected boolean mAnimationRunning = false;
	/**
	 * Starts true, so the first tap fades the overlay out.
	 */
	protected boolean mMetadataViewVisible = true;
	protected boolean mTargetMetadataViewVisibility = false;
	
	protected static final float SCALE_MULTIPLIER = 3.0f;
	/**
	 * Evaluates to 1.0; together with MED_SCALE and MAX_SCALE this gives zoom levels of 1, 3 and
	 * 6.
	 */
	protected static final float MIN_SCALE = SCALE_MULTIPLIER / SCALE_MULTIPLIER;
	protected static final float MED_SCALE = SCALE_MULTIPLIER;
	protected static final float MAX_SCALE = 6.0f;

	public static void showImage(AppCompatActivity activity, FolderOrDocument doc, File file) {
		Intent intent = new Intent(activity, ImageActivity.class);
		intent.putExtra(DOC, doc);
		intent.putExtra(FILE_PATH, file.getPath());
		activity.startActivity(intent);
	}
	
	/**
	 * Returns a power of two that is 1 when the image already fits. Example: 4000x3000 with a
	 * required 1000x700 has halves of 2000 and 1500; 1 becomes 2, then 4 (1000>=1000 and
	 * 750>=700), then stops (375<700), giving 4.
	 */
	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) 
            	inSampleSize *= 2;
        }
        return inSampleSize;
    }
	
	private static Bitmap getSampledBitmap(AppCompatActivity activity, String filePath) {
		Bitmap ret = null;
		int width = 0, height = 0;

		InputStream is = null;
		
		Uri u = Uri.fromFile(new File(filePath));
				
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		try {
			is = activity.getContentResolver().openInputStream(u);
			
			// Bounds-only decoding fills in outWidth and outHeight without allocating pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);

			width = opt.outWidth;
			height = opt.outHeight;
		} catch (Exception e) {
			
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
		
		// A fresh stream is opened because the first one was consumed and closed. If the first
		// pass failed, width and height stay 0 and no sampling is applied.
		try {
			is = activity.getContentResolver().openInputStream(u);
			
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int disWidth = metrics.widthPixels;
			int disHeight = metrics.heightPixels;
									
			if (width > 0 && height > 0) {
				opt.inSampleSize = calculateInSampleSize(width, height, disWidth, disHeight);
	        }

			// Must be reset, or the second decode would also return no bitmap.
			opt.inJustDecodeBounds = false;
			ret = BitmapFactory.decodeStream(is, null, opt);

		} catch (Exception e) {
			WDLog.getLog().debug(ImageActivity.class, "Could not decode image " + filePath + ": " + e);
			
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
				
		// This is null if either pass fails. The caller then leaves the ImageView without a
		// bitmap and tells the user.
		return ret;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        WDLog.getLog().debug(getClass(), "onCreate()");

		super.onCreate(savedInstanceState);
		
        FolderOrDocument doc = (FolderOrDocument) getIntent().getExtras().get(DOC);
        String filePath = (String) getIntent().getExtras().get(FILE_PATH);

        this.setContentView(R.layout.image_layout);       
        
        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFadeInAnimation.setAnimationListener(this);
        
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mFadeOutAnimation.setAnimationListener(this);
                
        mMetadataView = findViewById(R.id.image_metadata);
        
		((TextView) this.findViewById(R.id.image_title)).setText(doc.getFilename());

		ImageView iv = (ImageView) this.findViewById(R.id.image_viewport);
		
		Bitmap bitmap = getSampledBitmap(this, filePath);
		
		// Without a bitmap the attacher below is still attached to an empty view.
		if (bitmap != null) iv.setImageBitmap(bitmap);
		else Toast.makeText(this, R.string.document_loading_error_message, Toast.LENGTH_LONG).show();
        
        mPhotoViewAttacher = new PhotoViewAttacher(iv);
        
        mPhotoViewAttacher.setOnPhotoTapListener(this);

    	mPhotoViewAttacher.setMaximumScale(MAX_SCALE);
    	mPhotoViewAttacher.setMinimumScale(MIN_SCALE);
    	mPhotoViewAttacher.setMediumScale(MED_SCALE);		
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		toggleMetadataViewVisibility();
	}
	
	@Override
	public void onOutsidePhotoTap() {
		toggleMetadataViewVisibility();
	}	
	
	@Override
	public synchronized void onAnimationStart(Animation animation) {
		// When fading in, the view becomes visible as the animation starts so the fade can be
		// seen.
		if (mTargetMetadataViewVisibility) mMetadataView.setVisibility(View.VISIBLE);
	}

	@Override
	public synchronized void onAnimationEnd(Animation animation) {
		// When fading out, the view stays visible until the fade ends and only then becomes GONE.
		if (!mTargetMetadataViewVisibility) mMetadataView.setVisibility(View.GONE);

		// The visible state and the running flag change only here, so a toggle is blocked until
		// the current fade completes.
		mMetadataViewVisible = mTargetMetadataViewVisibility;
		mAnimationRunning = false;
	}

	@Override
	public synchronized void onAnimationRepeat(Animation animation) {;}
	
	protected synchronized void toggleMetadataViewVisibility() {
		// A tap while a fade is running is dropped rather than queued.
		if (!mAnimationRunning) {
			mAnimationRunning = true;
			mTargetMetadataViewVisibility = !mMetadataViewVisible;
			
			if (mMetadataViewVisible) {
				mMetadataView.startAnimation(mFadeOutAnimation);
			} else {
				mMetadataView.startAnimation(mFadeInAnimation);
			}
		}
	}

	@Override
	public void refreshContent() {
		// Intentionally empty: the viewer has nothing to reload.
		;
	}
}
