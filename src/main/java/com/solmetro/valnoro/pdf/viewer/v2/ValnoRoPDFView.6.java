package com.solmetro.valnoro.pdf.viewer.v2;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

	private PageTaskWorker mPageRegionTaskWorker;
	private PDFPage[] mPages;
	private FoxitDoc mPdfDocument;
	private PageAnnotationCache mPageAnnotationsCache;
	private ValnoRoAPIClient mAPIClient;
	private int mLastReferencePage;

	/**
	 * -1 marks that no visible page range has been computed yet.
	 */
	int mVisiblePageStartIndex = -1;
	int mVisiblePageEndIndex = -1;

	private boolean mPresentationMode = false;
	private float mScaleFactor = 1.0f;
	private int mScrollStartVisiblePage = -1;

	private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;

	@Override
	public void focusSearch() {
		int i = mPdfDocument.getCurrentPageIndex();
		// A negative current page index from the document means no search is active. When results
		// are present, only the first rectangle is used, because the loop always breaks after one
		// pass.
		if (i >= 0 && mSearchResultRectangles != null) {
			for (EMBJavaSupport.RectangleF rect : mSearchResultRectangles) {
				if (mPages != null && rect != null) {
					float pageHeight = 0;
					// If this page's size is not known yet, the height of mLastReferencePage is
					// used instead. The result rectangle is then flipped against a page of similar
					// size rather than against zero.
					if (mPages[i] != null && mPages[i].getSizeY() > 0)
						pageHeight = mPages[i].getSizeY();
					else if (mPages[mLastReferencePage] != null)
						pageHeight = mPages[mLastReferencePage].getSizeY();
					
					// In presentation mode the scale is reset to fit the page first, so the
					// mScaleFactor used in the conversion below matches the page about to be
					// shown.
					if (mPresentationMode)
						setScaleToFitPage(mPages[Math.max(0, mScrollStartVisiblePage)]);
					Rect r = PageScreenConvertor.getPageRectForScreen(rect, 0, pageHeight, mScaleFactor);
					gotoPage(i, r.left, r.top);
				}
				break;//Jump to first result only
			}
			postInvalidate();
		}
	}
	
	@Override
	public boolean isSearchinProgress() {
		return mPdfDocument != null && mPdfDocument.getCurrentPageIndex() >= 0;
	}

    private int getCacheSize() {
    	ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
    	// getMemoryClass is in megabytes and is converted to bytes here, so a memory class of 64
    	// gives 67,108,864.
    	return am.getMemoryClass() * 1024 * 1024;
    }

	public void pause() {
		if (this.mPageRegionTaskWorker != null)
			this.mPageRegionTaskWorker.pause();
	}

	public void resume() {
		if (this.mPageRegionTaskWorker != null)
			this.mPageRegionTaskWorker.resume();
	}

	public void refresh(boolean forceRefresh) {
		redrawScreenContent(forceRefresh);
	}

	public void setAPIClient(ValnoRoAPIClient client, String localPDFPath) {
		mAPIClient = client;
		if(mPageAnnotationsCache != null)
			mPageAnnotationsCache.setAPIClient(client, localPDFPath);
	}

	public void reloadAnnotationsFromLocal() {
		new AnnotationReloader().execute();
	}
	
	public void gotoAnnotation(int p, Rectangle rect, int sizeZ) {

		float xmin = (float)rect.getX1();
		float ymin = (float)rect.getY1();
		float xmax = (float)rect.getX2();
		float ymax = (float)rect.getY2();

		float height = 0, width = 0;
		// This uses the same fallback as focusSearch: a page that has not been measured borrows
		// the size of mLastReferencePage.
		if (mPages != null) {
			if (mPages[p] != null && mPages[p].getSizeY() > 0) {
				height = mPages[p].getSizeY();
				width = mPages[p].getSizeX();
			}
			else if (mPages[mLastReferencePage] != null) {
				height = mPages[mLastReferencePage].getSizeY();
				width = mPages[mLastReferencePage].getSizeX();
			}
		}

		int x = 0, y = 0;
		if (mPages != null && mPages.length > p && mPages[p] != null) {
			int rotation = mPages[p].getRotationAngle();

			// Maps the annotation's page-space corner to a top-left scroll target for each
			// rotation. Page y grows upward, so unrotated pages flip it: a height of 792 and a
			// ymax of 700 give y = 92.
			switch (rotation) {
			case 90:
			case (-270):
				x = (int) ymax;
				y = (int) xmin;
				break;

			case 180:
			case (-180):
				x = (int) (width - xmax);
				y = (int) ymin;
				break;

			case (-90):
			case 270:
				x = (int) (width - ymax);
				y = (int) (height - xmin);
				break;

			// Any angle not listed is treated as unrotated.
			case 0: //No rotation
			default :
				x = (int) xmin;
				y = (int) (height - ymax);
				break;
			}
		}
		else {
			 // Without page data the unrotated mapping is used, and height stays 0 when no page
			 // size is known.
			 x = (int) xmin;
			 y = (int) (height - ymax);
		}

		gotoPage(p, PageScreenConvertor.getCoordinateFromPageToScreen(x, mScaleFactor),
				PageScreenConvertor.getCoordinateFromPageToScreen(y, mScaleFactor));
	}

	public void updateAnnotationsToLocal(Context context, Account account, boolean redrawAfterSaveLocal) {
		
		
		if(mPageAnnotationsCache != null)
			mPageAnnotationsCache.updateAnnotationToLocal(context, account, redrawAfterSaveLocal);
	}

	public void updateAndRefreshTextCommentAnnotation(Bundle extras) {
		if (extras != null) {
			int pageIndex = extras.getInt("annotation_page_index");
			boolean isInsert = extras.getBoolean("annotation_is_insert");
			// Annotations not marked as insert carry a one-based page number, while inserted ones
			// are already zero-based. onMoveTextCommentAnnotation applies the same rule.
			if (!isInsert)
				pageIndex = pageIndex -1;
			long annotationId = extras.getLong("annotation_local_db_id");
			boolean delState = extras.getBoolean("delete_state");

			if (mPageAnnotationsCache != null) {
				Annotation annotation = mPageAnnotationsCache.getAnnotationForId(pageIndex, annotationId);
				if (annotation != null) {
					// The id is expected to belong to a text comment; any other annotation type
					// fails this cast.
					TextCommentAnnotation textCommentAnnotation = (TextCommentAnnotation) annotation;

					if (delState) {
						textCommentAnnotation.setDelete(delState);
						updateAnnotationsToLocal(getContext(), mAPIClient.getAccount(), true);
					} else {
						String annotText = extras.getString("annotation_comment_text");
						textCommentAnnotation.setText(annotText);
						// set the last modified date for annotation
						Date date= new Date();
						textCommentAnnotation.setLastModifiedDate(date);

						ColorDto colorDto = new ColorDto();

						colorDto.setRed(extras.getFloat("color_red"));
						colorDto.setGreen(extras.getFloat("color_green"));
						colorDto.setBlue(extras.getFloat("color_blue"));
						// The object type is copied from the existing colour, so only the RGB
						// components change.
						colorDto.setObjType(textCommentAnnotation.getAnnotationColor().getObjType());

						textCommentAnnotation.setAnnotationColor(colorDto);
						// Set the color when creating new annotation
						setAnnotationColor(AnnotationType.TEXT_COMMENT, AnnotationUtils.getColorForTextComment(getContext(), colorDto));
					}

					// This cache update also runs after a delete. A redraw happens only when the
					// cache reports a change.
					if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
						postInvalidate();
				}
			}
		}
	}
	
	public void updateAndRefreshFreeDrawingAnnotation(Annotation annotation, boolean updateLastModifiedDate) {
		if (annotation == null || mPageAnnotationsCache == null)
			return;

		if (updateLastModifiedDate)
			((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		// The annotation is written locally before the cache is updated. The redraw is then posted
		// 500 ms later rather than at once.
		updateAnnotationsToLocal(getContext(), mAPIClient.getAccount(), true);

		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, updateLastModifiedDate)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 500);
		}
	}
	
	public void updateAndRefreshHighlightAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	private void updateAndRefreshTextCommentAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	public void updateAndRefreshStraightLineAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	private void onMoveTextCommentAnnotation(TextCommentAnnotation annotation, float scrollX, float scrollY) {
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);

		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased;
		if (!annotation.isInsert())
			pageIndex = pageIndex - 1;

		PDFPage page = this.mPages[pageIndex];
		// Need to do the pre calculation and then assign it to move the comment annotation
		float oldX = (float) annotation.getRectangle().getX1(), oldY = (float) annotation.getRectangle().getY1(), newX = (float) annotation.getRectangle().getX2(), newY = (float) annotation.getRectangle().getY2();
		// X is subtracted and Y added because page y runs opposite to screen y, so the two deltas
		// enter with opposite signs.
		float newOldY = oldY + deltaY;
		float newOldX = oldX - deltaX;
		float newNewY = newY + deltaY;
		float newNewX = newX - deltaX;

		// A move that would put any edge on or past the page border is dropped whole rather than
		// clamped, so the annotation stays where it was.
		if(newOldY <= 0 )
			return ;
		if(newNewY >= page.getSizeY())
			return ;
		if(newOldX <= 0)
			return ;
		if(newNewX >= page.getSizeX())
			return ;

		Rectangle r = new Rectangle(newOldX, newOldY, newNewX, newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		
		// redraw to show the annotation at its new position while moving.
		postInvalidate();
	}

	private void onMoveFreeDrawingAnnotation(FreeDrawing annotation, float scrollX, float scrollY) {
		List<FreeDrawnElements> freeElements = annotation.getFreeElements();
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);
		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased - 1;
		PDFPage page = mPages[pageIndex];
		Rectangle rect = annotation.getRectangle();
		float oldX = (float) rect.getX1(), oldY = (float) rect.getY1(), newX = (float) rect.getX2(), newY = (float) rect.getY2();
		// Corners are truncated to int, and so are the stroke points below, so small moves shift
		// by whole units: x = 10 with deltaX = 0.4 becomes 9.
		int newOldY = (int) (oldY + deltaY);
		int newOldX = (int) (oldX - deltaX);
		int newNewY = (int) (newY + deltaY);
		int newNewX = (int) (newX - deltaX);
		// Bounds are checked before any stroke point is changed, so a rejected move leaves the
		// drawing untouched.
		if (newOldY <= 0)
			return;
		if (newNewY >= page.getSizeY())
			return;

		if (newOldX <= 0)
			return;
		if (newNewX >= page.getSizeX())
			return;

		for (FreeDrawnElements element : freeElements) {
			List<PointDto> plist = element.getStrokedPathPoints();
			if (plist != null && !plist.isEmpty()) {
				for (PointDto p : plist) {
					p.setX((int) ((float) p.getX() - deltaX));
					p.setY((int) ((float) p.getY() + deltaY));
				}
			}
		}
		Rectangle r = new Rectangle(newOldX, newOldY, (float) newNewX, (float) newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		

		// redraw to show the free drawing annotation in real time while moving.
		postInvalidate();
	}

	private boolean mMoveStraighLineAnno;
	private boolean mMoveFreeDrawingAnno;

	/**
	 * @return
	 * 			1 - an end point of the line was dragged ;
	 * 			2 - the whole line was moved ;
	 * 			-1 - the move would leave the page bounds
	 */
	private int onMoveStraightLineAnnotation(StraightLine annotation, float scrollX, float scrollY, float eventX, float eventY, int mCurrentPageIndex) {
		List<FreeDrawnElements> freeElements = annotation.getFreeElements();
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);
		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased - 1;
		PDFPage page = mPages[pageIndex];
		Rectangle rect = annotation.getRectangle();
		int annoDraw = 0;

		float oldX = (float) rect.getX1(), oldY = (float) rect.getY1(), newX = (float) rect.getX2(), newY = (float) rect.getY2();
		int newOldY = (int) (oldY + deltaY);
		int newOldX = (int) (oldX - deltaX);
		int newNewY = (int) (newY + deltaY);
		int newNewX = (int) (newX - deltaX);
		if (newOldY <= 0)
			return -1;
		if (newNewY >= page.getSizeY())
			return -1;

		if (newOldX <= 0)
			return -1;
		if (newNewX >= page.getSizeX())
			return -1;

		// check whether the touch point is near an end point of the line
		if(this.mPages[mLastReferencePage] != null){
		// Converts the touch to page space: x is measured from the page's left edge and y from its
		// bottom edge, both adjusted by the view scroll and then unscaled.
		float pageXView = eventX - mPages[mCurrentPageIndex].getDisplayRect().left + getScrollX();
		float pageYView = mPages[mCurrentPageIndex].getDisplayRect().bottom - eventY - getScrollY();

		pageXView = PageScreenConvertor.getCoordinateFromScreenToPage(pageXView, mScaleFactor);
		pageYView = PageScreenConvertor.getCoordinateFromScreenToPage(pageYView, mScaleFactor);
			for (FreeDrawnElements element : freeElements) {
				List<PointDto> plist = element.getStrokedPathPoints();
				if (plist != null && !plist.isEmpty()) {
					// Only the first two points are treated as the line's end points, and a stroke
					// with fewer than two is skipped.
					int count = plist.size();
					if (count < 2)
						continue;
					List<PointDto> deltaList = new ArrayList<PointDto>();
					annoDraw = (int) 30;
					getDeltas(plist, annoDraw, deltaList);
					for (int i = 0; i < 2; i++) {
						PointDto p1 = plist.get(i), p2 = plist.get((i + 1) % 2);
						int deltaX1 = p1.getX() + (int) (deltaList.get(i).getX() / mScaleFactor) - (int) pageXView;
						int deltaY1 = p1.getY() + (int) (deltaList.get(i).getY() / mScaleFactor) - (int) pageYView;
						p2.getX();
						p2.getY();

						Log.d("---11211---", "onMoveStraightLineAnnotation deltaX:" + deltaX1 + "   ,   DeltaY:" + deltaY1);

						double distance = Math.sqrt(deltaX1 * deltaX1 + deltaY1 * deltaY1);
						// A touch within 50 page units of an end point drags only that point to
						// the touch position. The bounding rectangle is then rebuilt from the
						// stroke points, and 1 is returned.
						if (distance < 50) {
							int deltaA = (int) (pageXView - (int) (deltaList.get(i).getX() / mScaleFactor));
							int deltaB = (int) (pageYView - (int) (deltaList.get(i).getY() / mScaleFactor));
							p1.setX(p1.getX() + (deltaA - p1.getX()));
							p1.setY(p1.getY() + (deltaB - p1.getY()));
							annotation.setRectangle(getRectforStrokePoints(annotation.getFreeElements()));
							annotation.setRectangle(GetAnnotationMinRect(annotation));
							postInvalidate();
							return 1;
						}
					}
				}
			}
		}

		// No end point was hit, so the whole line is translated by the same deltas a free drawing
		// uses.
		for (FreeDrawnElements element : freeElements) {
			List<PointDto> plist = element.getStrokedPathPoints();
			if (plist != null && !plist.isEmpty()) {
				for (PointDto p : plist) {
					p.setX((int) ((float) p.getX() - deltaX));
					p.setY((int) ((float) p.getY() + deltaY));
				}
			}
		}
		Rectangle r = new Rectangle(newOldX, newOldY, (float) newNewX, (float) newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		//re compute the aline rect
		annotation.setRectangle(GetAnnotationMinRect(annotation));

		// redraw to show the line annotation in real time while moving.
		postInvalidate();
		return 2;
	}

	private ViewerInteractionEvent translateEvent(MotionEvent event) {
		// Touch coordinates are shifted by the scroll offset so they can be compared with the page
		// display rects in content space.
		Point p = new Point(getScrollX() + (int) event.getX(), getScrollY() + (int) event.getY());
		ViewerInteractionEvent foundEvent = null;
		for (int regionIndex = mVisiblePageStartIndex; regionIndex <= mVisiblePageEndIndex; regionIndex++) {
			// This range check also skips the initial -1 indices before any page is visible.
			if (mPages == null || regionIndex < 0 || regionIndex >= mPages.length)
				continue;
			PDFPage region = mPages[regionIndex];
			if (region == null) {
				continue;
			}
			else {
				Rect r = new Rect(region.getDisplayRect());
				// The first visible page that contains the point wins. Null is returned when the
				// point lies between or outside pages.
				if(r.contains(p.x, p.y)) {
					foundEvent = new ViewerInteractionEvent(regionIndex, p, new Point((int) event.getX(), (int) event.getY()));
					break;
				}
			}
		}
		return foundEvent;
	}

	private Annotation mMovingAnnotation;
	private boolean isAnnotationDetected;//flag for detect annotation

	private void updateMoveAnnotation() {
		if (isAnnotationDetected) {
			if (mMovingAnnotation != null) {
				// Only the text comment branch clears mMovingAnnotation and isAnnotationDetected
				// here; free drawing and straight line moves leave both set.
				if (mMovingAnnotation instanceof TextCommentAnnotation) {
					TextCommentAnnotation textAnno = (TextCommentAnnotation) mMovingAnnotation;
					updateMoveTextCommentAnnotation(textAnno);
					mMovingAnnotation = null;
					isAnnotationDetected = false;
				}
				else if (mMovingAnnotation instanceof FreeDrawing && mMoveFreeDrawingAnno) {
					FreeDrawing freeDrawAnno = (FreeDrawing) mMovingAnnotation;
					updateMoveFreeDrawingAnnotation(freeDrawAnno);
				}
				else if (mMovingAnnotation instanceof StraightLine && mMoveStraighLineAnno) {
					StraightLine straingLine = (StraightLine) mMovingAnnotation;
					updateMoveStraightLineAnnotation(straingLine);
				}
			}
		}
	}

	private void updateMoveTextCommentAnnotation(TextCommentAnnotation annotation) {
		if (isAnnotationDetected && annotation != null) {
			updateAndRefreshTextCommentAnnotation(annotation);
			mMovingAnnotation = null;
			isAnnotationDetected = false;
		}
	}

}
