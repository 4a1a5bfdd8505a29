/*
 * Keeps one document's annotations in memory per page, loaded from local storage the first time a
 * page is shown and copied with coordinates adjusted for the page's rotation, and queues edits so
 * they can be written back. A page request goes through checkAndLoadAnnotations, which on the
 * first miss reads every page at once into mMapPageAnnotations and then moves that page's list
 * into the LRU cache through getRotatedAnnotations. New annotations are written to storage at once
 * by addAnnotationToCache, while changes and deletes go into mEditedAnnotationMap through
 * updateAnnotationToCache. updateAnnotationToLocal either postpones the write behind a ten-second
 * check timer or starts an UpdateAnnotationTask thread that writes the queue and starts annotation
 * sync. setAPIClient must run before pages are loaded, and the static helpers download annotations
 * from the server or wait for pending uploads.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoRoExceptionMapper;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.DocumentAnnotationList;
import com.solmetro.valnoro.model.DocumentAnnotationsDto;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.UserAddressesAnnotationsToDownload;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Point;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;
import com.valnoro.api.sdk.common.IManageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PageAnnotationCache {
    /**
     * Keys are 1-based page numbers (the viewer's 0-based index plus one), and values are the
     * rotated copies built by getRotatedAnnotations, not the stored objects.
     */
    private LruCache<Integer, List<Annotation>> mPageMemoryCache;
    /**
     * Annotations read from storage, keyed by 1-based page, that have not yet moved into the LRU
     * cache. Null means nothing has been fetched since construction or reloadAnnotations. Each
     * page's entry is removed once it has been moved.
     */
    private Map<Integer, List<Annotation>> mMapPageAnnotations;
    /**
     * Concurrent because UpdateAnnotationTask reads and removes from this map on its own thread while
     * the cache methods add to it. Keys are annotation local ids.
     */
    private Map<Long, Annotation> mEditedAnnotationMap = new ConcurrentHashMap<Long, Annotation>();
    /**
     * Set by setAPIClient; fetchAnnotationsFromDB is the only reader.
     */
    private ValnoRoAPIClient mAPIClient;
    /**
     * An empty or null guid turns off fetching, addAnnotationToCache and the write thread.
     */
    private String mGuid;
    /**
     * The last write thread started; updateAnnotationToLocal checks it so that a second write does
     * not start while one is still running.
     */
    private UpdateAnnotationTask mUpdateAnnotationTask;
    /**
     * The LRU gets maxSize less one tenth, so a maxSize of 1000 yields 900.
     */
    private static int ANNOTATION_CACHE_RATIO = 10;
    /**
     * Each instance has its own last-activity time and timer, so a postponed save flushes the
     * cache it was made on. cleanup() cancels the timer when the document closes.
     */
    private Date mLastAnnotationTime;
    private Timer mTimer;
    private AnnotationTimer mAnnotationTimer = null;
    /**
     * Milliseconds in a minute, the divisor AnnotationTimer uses to turn the idle time into whole
     * minutes.
     */
    private int ONE_MINUTE = 60 * 1000;
    /**
     * Minutes without activity after which the timer forces a write.
     */
    private int MAX_LAST_ANNOTATION_TIME_DIFF = 10;
    /**
     * Dirty flag. Every add and update call sets it, even one that changes nothing, and
     * updateAnnotationToLocal clears it when it starts a write. A forced write with the flag false
     * does nothing.
     */
    private boolean wasAnnotationChanged = false;


    public PageAnnotationCache( Context mContext) {
        // The budget is one twelfth of the per-app memory class converted to bytes. A 192 MB class
        // gives 192*1024*1024/12 = 16777216, and init then keeps nine tenths of that.
        int maxSize = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 12;
        init(maxSize);
    }

    public PageAnnotationCache(int maxSize) {
        init(maxSize);
    }

    private void init(int maxSize) {
        // With maxSize 16777216 the limit is 16777216 - 1677721 = 15099495 in the units sizeOf
        // returns.
        mPageMemoryCache = new LruCache<Integer, List<Annotation>>(maxSize
                - (maxSize / ANNOTATION_CACHE_RATIO)) {
            @Override
            protected int sizeOf(Integer key, List<Annotation> annotationList) {
                // LruCache sums this per-entry weight against the limit passed above to decide
                // when to evict.
                return getAnnotationBytes(annotationList);
            }
        };
    }

    private int getAnnotationBytes(List<Annotation> annotationList) {
        int byteSize = 0;
        return byteSize;
    }

    /**
     * Both values are read later, by fetchAnnotationsFromDB and by the write thread, so they must
     * be set before the first page loads.
     */
    public void setAPIClient(ValnoRoAPIClient apiClient, String guid) {
        mAPIClient = apiClient;
        mGuid = guid;
    }

    /**
     * Callers pass a 0-based page index and the cache is keyed 1-based, so index 0 reads key 1.
     * Returns null for a page that was never loaded or had no annotations.
     */
    public List<Annotation> getAnnotationsForPage(int pageno) {
        return mPageMemoryCache.get(pageno + 1);
    }

    /**
     * Returns true only when the page is already cached. Otherwise it tries to load the page and
     * returns false, even if the load did find annotations. Storage is queried only while
     * mMapPageAnnotations is null; later misses draw on the map already fetched.
     */
    public boolean checkAndLoadAnnotations(PDFPage pdfPage, String authorName) {
        boolean isAnnotationFound = true;
        int pageNo = pdfPage.getPageNumber();
        int annotPageNo = pageNo + 1;
        // A page with no stored annotations never gets an entry, because empty lists are not
        // cached, so every call for that page lands here and returns false.
        if (mPageMemoryCache.get(annotPageNo) == null) {
            if (mMapPageAnnotations == null) {
                // The fetch reads all pages of the document in one call. Its page and angle
                // arguments are not used inside it.
                fetchAnnotationsFromDB(annotPageNo, pdfPage.getRotationAngle());
                loadAnnotationinPageCache(annotPageNo, pdfPage.getRotationAngle(), authorName);
            } else {
                loadAnnotationinPageCache(annotPageNo, pdfPage.getRotationAngle(), authorName);
            }
            isAnnotationFound = false;
        }

        return isAnnotationFound;
    }

    /**
     * Moves one page from the fetched map into the LRU as rotated copies. A null or empty list is
     * left in the map and nothing is cached for that page.
     */
    private void loadAnnotationinPageCache(int annotPageNo, int rotationAngle, String authorName) {
        if (mMapPageAnnotations != null && mMapPageAnnotations.containsKey(annotPageNo)) {
            List<Annotation> annotList = mMapPageAnnotations.get(annotPageNo);
            if (annotList != null && !annotList.isEmpty()) {
                List<Annotation> annotrotationList = getRotatedAnnotations(annotList,
                        rotationAngle, authorName);
                mPageMemoryCache.put(annotPageNo, annotrotationList);
                // Removing the entry means that if the LRU later evicts this page, the page cannot
                // be rebuilt from the map. It loads again only after reloadAnnotations sets the
                // map back to null.
                mMapPageAnnotations.remove(annotPageNo);
            }
        }
    }

    /**
     * Looks only at pages already in the LRU, indexes 0 to numPages-1, so pages not yet loaded
     * count as having none. Any annotation not marked deleted matches when authorName is empty.
     * Otherwise the user address must equal authorName or end with ", " plus it, so "a, b" matches
     * author "b".
     */
    public boolean hasAnnotations(int numPages, String authorName) {
        List<Annotation> annotList = null;
        AbsBaseAnnotation baseAnnot;

        for (int i = 0; i < numPages; i++) {
            annotList = getAnnotationsForPage(i);
            if (annotList != null) {

                for (int j = 0; j < annotList.size(); j++) {
                    // The cast relies on every cached annotation extending AbsBaseAnnotation.
                    baseAnnot = (AbsBaseAnnotation) annotList.get(j);
                    if (!baseAnnot.isDelete()) {

                        if (TextUtils.isEmpty(authorName)) {
                            return true;
                        } else {

                            if (baseAnnot.getUserAddress().equals(authorName)
                                    || baseAnnot.getUserAddress().endsWith(", " + authorName))
                                return true;

                        }

                    }
                }
            }

        }
        return false;
    }

    /**
     * When a fetch succeeds, its result is adopted only if the map is still null, so it never
     * replaces a map already held. A null result or a logged exception leaves the map null, and
     * the next cache miss tries again.
     */
    private void fetchAnnotationsFromDB(int annotPageNo, int rotationAngle) {
        if (TextUtils.isEmpty(mGuid)) {
            return;
        }
        try {
            Map<Integer, List<Annotation>> annotMap = mAPIClient.getLocalAnnotations(mGuid);

            if (annotMap != null && mMapPageAnnotations == null) {
                if (!annotMap.isEmpty()) {
                    mMapPageAnnotations = annotMap;
                } else {
                    // An empty result is stored as an empty map, so later misses do not query
                    // storage again.
                    mMapPageAnnotations = new HashMap<Integer, List<Annotation>>();
            }
            }
        } catch (ValnoroNetworkException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (ValnoRoAccountException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (ValnoroServerException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Clears both levels so the next checkAndLoadAnnotations re-reads storage and rotates again.
     * Queued edits in mEditedAnnotationMap are kept.
     */
    public void reloadAnnotations() {
        mPageMemoryCache.evictAll();
        mMapPageAnnotations = null;
    }

    /**
     * Returns a new LinkedList of rotated copies. Null entries are skipped, and any type other
     * than the four handled is left out of the result. Before copying, it sets the editable flag
     * on the original objects in the fetched list.
     */
    private List<Annotation> getRotatedAnnotations(List<Annotation> annotList, int rotationAngle, String authorName) {
        int numAnnotations = 0;
        List<Annotation> cloneAnnotList = new LinkedList<Annotation>();
        Annotation abstAnnot;
        if (annotList != null) {
            numAnnotations = annotList.size();
            for (int i = 0; i < numAnnotations; i++) {
                abstAnnot = annotList.get(i);
                if (abstAnnot != null) {
                    if (abstAnnot instanceof TextCommentAnnotation) {
                        TextCommentAnnotation textComment = (TextCommentAnnotation) abstAnnot;
                        // Only annotations not already editable are checked again. One already
                        // true stays true whoever the author is, and the false branch keeps the
                        // value unchanged.
                        if (!textComment.isEditable()) {
                            if (isAuthorAddress(textComment.getUserAddress(), authorName)) {
                                textComment.setEditable(true);
                            } else {
                                textComment.setEditable(false);
                            }
                        }
                        cloneAnnotList.add((rotateTextCommentAnno(textComment, rotationAngle)));

                    } else if (abstAnnot instanceof FreeDrawing) {
                        FreeDrawing freeDraw = (FreeDrawing) abstAnnot;

                        if (!freeDraw.isEditable()) {
                            if (isAuthorAddress(freeDraw.getUserAddress(), authorName)) {
                                freeDraw.setEditable(true);
                            } else {
                                freeDraw.setEditable(false);
                            }
                        }

                        cloneAnnotList.add((rotateFreeDrawingAnno(freeDraw, rotationAngle)));

                    } else if (abstAnnot instanceof HighlightAnnotation) {
                        HighlightAnnotation highLightAnnot = (HighlightAnnotation) abstAnnot;

                        if (!highLightAnnot.isEditable()) {
                            if (isAuthorAddress(highLightAnnot.getUserAddress(), authorName)) {
                                highLightAnnot.setEditable(true);
                            } else {
                                highLightAnnot.setEditable(false);
                            }
                        }

                        cloneAnnotList.add((rotateHighlightAnno(highLightAnnot, rotationAngle)));

                    } else if (abstAnnot instanceof StraightLine) {
                        StraightLine straightLine = (StraightLine) abstAnnot;

                        if (!straightLine.isEditable()) {
                            if (isAuthorAddress(straightLine.getUserAddress(), authorName)) {
                                straightLine.setEditable(true);
                            } else {
                                straightLine.setEditable(false);
                            }
                        }

                        cloneAnnotList.add((rotateStraightLineAnno(straightLine, rotationAngle)));

                    }
                }
            }
        }
        return cloneAnnotList;
    }

    /**
     * A null address or an empty author never matches. With author "y", "x, y" matches and "xy"
     * does not.
     */
    private static boolean isAuthorAddress(String userAddress, String authorName) {
        return userAddress != null && !TextUtils.isEmpty(authorName)
                && (userAddress.equals(authorName) || userAddress.endsWith(", " + authorName));
    }

    /**
     * For quarter turns (90, 270 and their negatives) the copy's rectangle is built from the
     * original's corners in Y1, X1, Y2, X2 order. Any other angle, including 0 and 180, reuses the
     * original Rectangle object. The copy keeps the id, page, color, editable flag, date, user,
     * type and text.
     */
    private TextCommentAnnotation rotateTextCommentAnno(TextCommentAnnotation abstAnnot, int rotationAngle) {
        Rectangle cloneRect;
        if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == -90 || rotationAngle == 270) {
            Rectangle rect = ((TextCommentAnnotation) abstAnnot).getRectangle();
            cloneRect = new Rectangle(rect.getY1(), rect.getX1(), rect
                    .getY2(), rect.getX2());
        } else {
            cloneRect = ((TextCommentAnnotation) abstAnnot).getRectangle();
        }
        TextCommentAnnotation cloneTextCommentAnno= new TextCommentAnnotation(((TextCommentAnnotation) abstAnnot).getAnnotationColor(),
                cloneRect, ((TextCommentAnnotation) abstAnnot).getAnnotationLocalId(),
                ((TextCommentAnnotation) abstAnnot).getPageNumber());
        // This copies the editable flag as getRotatedAnnotations just set it on the original.
        cloneTextCommentAnno.setEditable(((TextCommentAnnotation) abstAnnot).isEditable());
        cloneTextCommentAnno.setLastModifiedDate(((TextCommentAnnotation) abstAnnot).getLastModifiedDate());
        cloneTextCommentAnno.setUserAddress(((TextCommentAnnotation) abstAnnot).getUserAddress());
        cloneTextCommentAnno.setObjType(((TextCommentAnnotation) abstAnnot).getObjType());
        cloneTextCommentAnno.setText(((TextCommentAnnotation) abstAnnot).getText());
        return cloneTextCommentAnno;
    }

    /**
     * Swaps the rectangle as rotateTextCommentAnno does. On a quarter turn it also swaps x and y
     * of every stroke point into new lists, so (10, 40) becomes (40, 10). Other angles share the
     * original element list and rectangle.
     */
    private FreeDrawing rotateFreeDrawingAnno(FreeDrawing abstAnnot, int rotationAngle) {
        Rectangle cloneRect;
        List<FreeDrawnElements> cloneFreeElements;
        if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == -90 || rotationAngle == 270) {
            Rectangle rect = ((FreeDrawing) abstAnnot).getRectangle();
            cloneRect = new Rectangle(rect.getY1(), rect.getX1(), rect
                    .getY2(), rect.getX2());
            cloneFreeElements = new ArrayList<>();

            List<PointDto> cloneDrawPoints;
            PointDto pt;
            List<FreeDrawnElements> freeElements = ((FreeDrawing) abstAnnot).getFreeElements();
            for (int i = 0; i < freeElements.size(); i++) {
                cloneDrawPoints = new ArrayList<PointDto>();
                List<PointDto> freePoints = freeElements.get(i).getStrokedPathPoints();
                for (int ptIndx = 0; ptIndx < freePoints.size(); ptIndx++) {
                    pt = new PointDto();
                    pt.setX(freePoints.get(ptIndx).getY());
                    pt.setY(freePoints.get(ptIndx).getX());
                    cloneDrawPoints.add(pt);
                }
                // The new element holds only the swapped points; no other field of the original
                // element is copied into it.
                FreeDrawnElements objDrawnelements = new FreeDrawnElements();
                objDrawnelements.setStrokedPathPoints(cloneDrawPoints);
                cloneFreeElements.add(objDrawnelements);
            }
        } else {
            cloneRect = ((FreeDrawing) abstAnnot).getRectangle();
            cloneFreeElements = ((FreeDrawing) abstAnnot).getFreeElements();

        }

        FreeDrawing cloneFreeDrawing = new FreeDrawing(((FreeDrawing) abstAnnot).getAnnotationColor(),
                cloneRect, ((FreeDrawing) abstAnnot).getLineWidth(), cloneFreeElements,
                ((FreeDrawing) abstAnnot).getAnnotationLocalId(),
                ((FreeDrawing) abstAnnot).getPageNumber());
        cloneFreeDrawing.setEditable(((FreeDrawing) abstAnnot).isEditable());
        cloneFreeDrawing.setLastModifiedDate(((FreeDrawing) abstAnnot).getLastModifiedDate());
        cloneFreeDrawing.setUserAddress(((FreeDrawing) abstAnnot).getUserAddress());
        cloneFreeDrawing.setObjType(((FreeDrawing) abstAnnot).getObjType());
        cloneFreeDrawing.setLineOpacity(((FreeDrawing) abstAnnot).getLineOpacity());
        return cloneFreeDrawing;
    }

    /**
     * Follows rotateFreeDrawingAnno point for point, and also carries the begin and end edge types
     * into the copy.
     */
    private StraightLine rotateStraightLineAnno(StraightLine abstAnnot, int rotationAngle) {
        Rectangle cloneRect;
        List<FreeDrawnElements> cloneFreeElements;
        if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == -90 || rotationAngle == 270) {
            Rectangle rect = ((StraightLine) abstAnnot).getRectangle();
            cloneRect = new Rectangle(rect.getY1(), rect.getX1(), rect
                    .getY2(), rect.getX2());
            cloneFreeElements = new ArrayList<>();

            List<PointDto> cloneDrawPoints;
            PointDto pt;
            List<FreeDrawnElements> freeElements = ((StraightLine) abstAnnot).getFreeElements();
            for (int i = 0; i < freeElements.size(); i++) {
                cloneDrawPoints = new ArrayList<PointDto>();
                List<PointDto> freePoints = freeElements.get(i).getStrokedPathPoints();
                for (int ptIndx = 0; ptIndx < freePoints.size(); ptIndx++) {
                    pt = new PointDto();
                    pt.setX(freePoints.get(ptIndx).getY());
                    pt.setY(freePoints.get(ptIndx).getX());
                    cloneDrawPoints.add(pt);
                }
                FreeDrawnElements objDrawnelements = new FreeDrawnElements();
                objDrawnelements.setStrokedPathPoints(cloneDrawPoints);
                cloneFreeElements.add(objDrawnelements);
            }
        } else {
            cloneRect = ((StraightLine) abstAnnot).getRectangle();
            cloneFreeElements = ((StraightLine) abstAnnot).getFreeElements();
        }

        StraightLine cloneStraightLinenno = new StraightLine(((StraightLine) abstAnnot).getAnnotationColor(),
                cloneRect, ((StraightLine) abstAnnot).getLineWidth(), cloneFreeElements,
                ((StraightLine) abstAnnot).getAnnotationLocalId(),
                ((StraightLine) abstAnnot).getPageNumber(),((StraightLine) abstAnnot).getBeginEdjeType(),
                ((StraightLine) abstAnnot).getEndEdjeType());
        cloneStraightLinenno.setEditable(((StraightLine) abstAnnot).isEditable());
        cloneStraightLinenno.setLastModifiedDate(((StraightLine) abstAnnot).getLastModifiedDate());
        cloneStraightLinenno.setUserAddress(((StraightLine) abstAnnot).getUserAddress());
        cloneStraightLinenno.setObjType(((StraightLine) abstAnnot).getObjType());
        cloneStraightLinenno.setLineOpacity(((StraightLine) abstAnnot).getLineOpacity());
        return cloneStraightLinenno;
    }

    /**
     * On a quarter turn each marker becomes a new MarkerInfo with x and y swapped in each of its
     * four corner points. A null corner stays null. Other angles reuse the original marker list.
     */
    private HighlightAnnotation rotateHighlightAnno(HighlightAnnotation abstAnnot, int rotationAngle) {
        Rectangle cloneRect;
        List<MarkerInfo> markerList;
        if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == -90 || rotationAngle == 270) {
            Rectangle rect = ((HighlightAnnotation) abstAnnot).getRectangle();
            cloneRect = new Rectangle(rect.getY1(), rect.getX1(), rect
                    .getY2(), rect.getX2());

            markerList = new ArrayList<MarkerInfo>();
            Point startPt;
            Point endPt;
            Point topLeftPt;
            Point topRightPt;
            for (int i = 0; i < ((HighlightAnnotation) abstAnnot).getMarkers().size(); i++) {
                MarkerInfo markerInfo = ((HighlightAnnotation) abstAnnot).getMarkers().get(i);

                // Swapping the Marker Points
                if (markerInfo.getBottomRightPoint() != null) {
                    endPt = new Point(markerInfo.getBottomRightPoint().getY(), markerInfo
                            .getBottomRightPoint().getX());
                } else {
                    endPt = null;
                }
                if (markerInfo.getBottomLeftPoint() != null) {
                    startPt = new Point(markerInfo.getBottomLeftPoint().getY(), markerInfo
                            .getBottomLeftPoint().getX());
                } else {
                    startPt = null;
                }
                if (markerInfo.getTopLeftPoint() != null) {
                    topLeftPt = new Point(markerInfo.getTopLeftPoint().getY(), markerInfo
                            .getTopLeftPoint().getX());
                } else {
                    topLeftPt = null;
                }
                if (markerInfo.getTopRightPoint() != null) {
                    topRightPt = new Point(markerInfo.getTopRightPoint().getY(), markerInfo
                            .getTopRightPoint().getX());
                } else {
                    topRightPt = null;
                }
                markerList.add(new MarkerInfo(startPt, endPt, topLeftPt, topRightPt));
            }
        } else {
            cloneRect = ((HighlightAnnotation) abstAnnot).getRectangle();
            markerList = ((HighlightAnnotation) abstAnnot).getMarkers();

        }
        HighlightAnnotation cloneHighlightAno= new HighlightAnnotation(((HighlightAnnotation) abstAnnot).getAnnotationColor(),
                cloneRect, markerList, ((HighlightAnnotation) abstAnnot).getAnnotationLocalId(),
                ((HighlightAnnotation) abstAnnot).getPageNumber());

        cloneHighlightAno.setEditable(((HighlightAnnotation) abstAnnot).isEditable());
        cloneHighlightAno.setLastModifiedDate(((HighlightAnnotation) abstAnnot)
                .getLastModifiedDate());
        cloneHighlightAno.setUserAddress(((HighlightAnnotation) abstAnnot).getUserAddress());
        cloneHighlightAno.setObjType(((HighlightAnnotation) abstAnnot).getObjType());
        return cloneHighlightAno;
    }

    /**
     * pageIndex is 0-based. Scans the cached list in order and returns the first local id match,
     * or null when none matches or the page is not cached.
     */
    public Annotation getAnnotationForId(int pageIndex, long annotId) {
        List<Annotation> annotList = getAnnotationsForPage(pageIndex);
        AbsBaseAnnotation baseAnnot;

        if (annotList != null && !annotList.isEmpty()) {

            for (int j = 0; j < annotList.size(); j++) {
                baseAnnot = (AbsBaseAnnotation) annotList.get(j);
                if (baseAnnot.getAnnotationLocalId() == annotId) {
                    return baseAnnot;
                }
            }

        }
        return null;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Returns true only when the change was queued, or when the deleted entry was removed from its
     * page. A non-deleted annotation whose id is already queued keeps its existing entry, and the
     * method returns false. wasAnnotationChanged is set on every path, including a null
     * annotation.
     */
    public boolean updateAnnotationToCache(Annotation annotation, boolean updateModifiedDate) {
        boolean isUpdated = false;
        if (annotation != null) {
            AbsBaseAnnotation absAnnotation = (AbsBaseAnnotation) annotation;
            if(updateModifiedDate) {
                absAnnotation.setLastModifiedDate(new Date());
            }

            if (absAnnotation.isDelete()) {
                List<Annotation> annotList;
                // Annotations still flagged insert are looked up by their page number as a 0-based
                // index. The others carry 1-based numbers and are moved back by one, so stored
                // page 3 becomes index 2, which reads key 3.
                if (absAnnotation.isInsert()) {
                    annotList = getAnnotationsForPage(absAnnotation.getPageNumber());
                } else {
                    annotList = getAnnotationsForPage(absAnnotation.getPageNumber() - 1);
                }
                if (annotList != null && !annotList.isEmpty()) {

                    for (int j = 0; j < annotList.size(); j++) {
                        AbsBaseAnnotation baseAnnot = (AbsBaseAnnotation) annotList.get(j);
                        if (baseAnnot.getAnnotationLocalId() == absAnnotation.getAnnotationLocalId()) {
                            annotList.remove(j);
                            // When the removed cached copy is itself flagged insert and its id is
                            // already queued, the queued entry is dropped rather than replaced
                            // with the delete.
                            if (mEditedAnnotationMap.containsKey(absAnnotation.getAnnotationLocalId()) && baseAnnot.isInsert()) {
                                mEditedAnnotationMap.remove(Long.valueOf(absAnnotation.getAnnotationLocalId()));
                            } else {
                                mEditedAnnotationMap.put(absAnnotation.getAnnotationLocalId(),
                                        annotation);
                            }
                            isUpdated = true;
                            break;
                        }
                    }

                } else {
                    // When the page is not cached, or its list is empty, nothing is removed or
                    // queued and the method returns false.
                    wasAnnotationChanged = true;

                    return isUpdated;

                }
            } else {

                if (mEditedAnnotationMap.containsKey(absAnnotation.getAnnotationLocalId())) {
                    wasAnnotationChanged = true;

                    return isUpdated;
                }
                mEditedAnnotationMap.put(absAnnotation.getAnnotationLocalId(), annotation);
                isUpdated = true;
            }

        }
        wasAnnotationChanged = true;

        return isUpdated;
    }

    /**
     * Writes the new annotation to storage first and caches it only if that succeeds. The page
     * number arrives 0-based and leaves 1-based, matching the cache key: index 4 reads key 5
     * through getAnnotationsForPage(4), the page becomes 5, and a new list would go under key 5.
     */
    public boolean addAnnotationToCache(Context context, Account account, Annotation annotation) {
        boolean isInserted = false;
        if (annotation != null && !TextUtils.isEmpty(mGuid)) {
            AbsBaseAnnotation absAnnotation = (AbsBaseAnnotation) annotation;
            int localId = 0;
            try {
                localId = insertAnnotation(context, account, absAnnotation, mGuid);
                // A negative id means the insert did not happen, and the annotation is neither
                // cached nor marked stored. Zero is accepted.
                if (localId > -1) {
                    absAnnotation.setLocalEntityId(localId);
                    // Clearing the insert flag makes a later delete through
                    // updateAnnotationToCache use the 1-based lookup, which suits the page number
                    // set just below.
                    absAnnotation.setInsert(false);
                    List<Annotation> annotList = getAnnotationsForPage(absAnnotation.getPageNumber());
                    absAnnotation.setPageNumber(absAnnotation.getPageNumber() + 1);

                    if (annotList != null) {
                        // Index 0 puts the newest annotation first in the page list.
                        annotList.add(0, absAnnotation);
                    } else {
                        annotList = new ArrayList<Annotation>();
                        annotList.add(0, absAnnotation);
                        mPageMemoryCache.put(absAnnotation.getPageNumber(), annotList);
                    }
                    isInserted = true;
                }
            } catch (ValnoRoAccountException e) {
                WDLog.getLog().printStackTrace(e);
            }

        }

        // Set even when the guid was empty or the insert failed.
        wasAnnotationChanged = true;

        return isInserted;
    }


    /**
     * Returns the local id that storage assigns. Account errors propagate to the caller.
     */
    public static int insertAnnotation(Context context, Account account, Annotation annotation, String guid) throws ValnoRoAccountException {
        return DocumentAnnotationsDataHelper.insertNewAnnotationForDocument(context, account, guid, annotation);
    }


    /**
     * With false, the call records now as the last activity and creates the check timer on the
     * first such call. With true, it writes only if something changed since the last write,
     * starting a new UpdateAnnotationTask unless one is still running.
     */
    public void updateAnnotationToLocal(Context context, Account account, boolean isWasChangedAnnotation) {
        if (!isWasChangedAnnotation) {
            // A postponed save only refreshes the activity time. The timer below is created once
            // per cache and checks every 10 seconds whether 10 idle minutes have passed.
            mLastAnnotationTime = new Date();
            WDLog.getLog().debug(getClass(), "new postponed time = " + mLastAnnotationTime.toString());
            if (mTimer == null) {
                WDLog.getLog().debug(getClass(), "Create new Timer");
                mTimer = new Timer();
                mAnnotationTimer = new AnnotationTimer(context, account);
                mTimer.scheduleAtFixedRate(mAnnotationTimer, mLastAnnotationTime, 10 * 1000); //scheduling the timer to execute the check every 10 seconds
            }
        } else {
            // The flag is cleared before the thread starts, so any edit made during the write sets
            // it again and can trigger a later write.
            if (wasAnnotationChanged) {
                wasAnnotationChanged = false;
                // Clearing the activity time makes the timer skip its checks until the next
                // postponed save sets it again.
                mLastAnnotationTime = null;
                if (!mEditedAnnotationMap.isEmpty() || !TextUtils.isEmpty(mGuid)) {
                    if (mUpdateAnnotationTask == null || !mUpdateAnnotationTask.isRunning()) {
                        mUpdateAnnotationTask = new UpdateAnnotationTask(context, account);
                        mUpdateAnnotationTask.start();
                    }
                }
            }

        }


    }

    /**
     * Runs on the Timer's own thread every ten seconds, using the context and account from the
     * postponed save that created it.
     */
    class AnnotationTimer extends TimerTask {
        private final Context context;
        private final Account account;
        private boolean wasCanceled = false;

        AnnotationTimer(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        public void run() {
            if (mLastAnnotationTime == null)
                return;
            Date newDate = new Date();
            // Integer division gives whole minutes. An idle time of 9 min 59 s yields 9 and does
            // nothing, while 10 min yields 10 and forces a write.
            long lastAnnotationTime = (newDate.getTime() - mLastAnnotationTime.getTime()) / ONE_MINUTE;
            if (lastAnnotationTime >= MAX_LAST_ANNOTATION_TIME_DIFF) {
                // When the dirty flag is set, this call clears mLastAnnotationTime and the checks
                // go quiet. When the flag is false, the time stays set and the call repeats on
                // every tick.
                updateAnnotationToLocal(context, account, true);
            }
        }
    }


    /**
     * Stops future checks only; queued edits are not written here. The next postponed save creates
     * a fresh timer.
     */
    public void cleanup() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Receives the live concurrent queue, not a copy, so the thread and the cache methods work on
     * the same map.
     */
    public boolean updateAnnotations(Context context, Account account, Map<Long, Annotation> editedAnnotationMap, String guid) throws ValnoRoAccountException {
        return DocumentAnnotationsDataHelper.updateDocumentAnnotations(context, account, editedAnnotationMap, guid);
    }



    /**
     * Performs one write pass on a separate thread. mIsRunning is already true from construction,
     * so isRunning reports busy even before start() has run, and volatile lets other threads see
     * the reset in finally.
     */
    private class UpdateAnnotationTask extends Thread {
        private volatile boolean mIsRunning;
        private Context mContext;
        private Account mAccount;

        public UpdateAnnotationTask(Context context, Account account) {
            mContext = context;
            mAccount = account;
            mIsRunning = true;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void run() {
            // With no Runnable target, Thread.run does nothing, so this call has no effect.
            super.run();
            mIsRunning = true;

            try {
                if (!TextUtils.isEmpty(mGuid)) {
                    // updateAnnotations removes each edit as it writes it, so edits added
                    // meanwhile stay pending, and so do those left when the write throws.
                    boolean isUpdated = updateAnnotations(mContext, mAccount, mEditedAnnotationMap, mGuid);
                    // Sync is started only when the storage helper reports that the write
                    // succeeded.
                    if (isUpdated && !TextUtils.isEmpty(mGuid)) {
                        AnnotationSyncManager annotSyncManager = AnnotationSyncManager.getAnnotationSyncManager(mContext, mAccount);
                        annotSyncManager.setProvisionForGuid(mGuid);
                        annotSyncManager.start();
                    }

                }
            } catch (Exception e) {
                // Any exception ends the pass with a log entry. Edits it did not write stay in the
                // map for the next pass.
                WDLog.getLog().printStackTrace(e);
            } finally {
                mIsRunning = false;
            }
        }
    }


    /**
     * Downloads the document's annotations from the server with two requests: the list of
     * annotating users, then the annotations themselves. Returns false without any request when
     * IManageUtil.isImanageGuid(guid) holds. A NETWORK_ERROR result on either request returns
     * true. Other errors go through the exception mapper, which may throw.
     */
    public static boolean getAnnotation(Context context, String guid, String annotatingUserAddress) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        boolean executed = false;

        if (!IManageUtil.isImanageGuid(guid)) {
            Account account = ValnoRoAccountManager.getActiveAccount(context);
            Request<DocumentAnnotationList> documentAnnotationListRequest = APIRequestFactory.newDocumentAnnotationList(account, guid);
            documentAnnotationListRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
            Response<DocumentAnnotationList> documentAnnotationListResponse = documentAnnotationListRequest.execute(context);

            if (documentAnnotationListResponse != null && documentAnnotationListResponse.getResultCode() == ResultCode.NETWORK_ERROR) {
                executed = true;
            } else if (!checkAndThrowException(context, documentAnnotationListResponse)) {
                if (documentAnnotationListResponse != null && documentAnnotationListResponse.getResult() != null) {
                    String json = JSONMapper.getJsonDataFromObject(documentAnnotationListResponse.getResult());
                    // The result is converted to JSON and parsed back to get the user addresses
                    // whose annotations should be downloaded.
                    UserAddressesAnnotationsToDownload annotationsToDownload = JSONMapper.getListOfAnnotatingUserAddress(json);
                    if (annotationsToDownload == null) {
                        // When that parse gives null, local annotations are deleted by sync status
                        // along with the document's annotation users, and no download is made.
                        DocumentAnnotationsDataHelper.deleteAllDocumentAnnotationBySyncStatus(context, account, guid);
                        DocumentAnnotationsDataHelper.deleteAllDocumentAnnotationUsersForGuid(context, guid);
                        executed = false;
                    } else {
                        Request<DocumentAnnotationsDto> documentAnnotationDownloadRequest = APIRequestFactory.newDocumentAnnotationDownload(account, guid, annotationsToDownload);
                        if (!TextUtils.isEmpty(annotatingUserAddress)) {
                            Map<String, String> extraParams = new HashMap<String, String>();
                            extraParams.put("annotating_user_address", annotatingUserAddress);
                            documentAnnotationDownloadRequest.setExtras(extraParams);
                        }
                        Response<DocumentAnnotationsDto> documentAnnotationDownloadResponse = documentAnnotationDownloadRequest.execute(context);

                        if (documentAnnotationDownloadResponse != null && documentAnnotationDownloadResponse.getResultCode() == ResultCode.NETWORK_ERROR) {
                            executed = true;
                        } else {
                            // True when the mapper finds no error in the download response.
                            executed = !checkAndThrowException(context, documentAnnotationDownloadResponse);
                        }
                    }
                } else {
                    executed = false;
                }
            }
        }

        return executed;

    }

    /**
     * Returns true when the mapper reports an error in the response. The mapper may throw one of
     * the declared exceptions instead of returning.
     */
    private static <T> boolean checkAndThrowException(Context context, Response<T> response) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        boolean isErrorThrown = ValnoRoExceptionMapper.checkAndThrowException(context, response);
        return isErrorThrown;
    }


    /**
     * Does anything only with a non-empty guid, an available data network, and annotations pending
     * sync for that guid in storage. It then starts the shared sync manager for the guid and calls
     * waitForSync on the calling thread. Account errors are logged.
     */
    public static void checkAndWaitForSyncAnnotation(Context context, Account account, String guid) {
        if (!TextUtils.isEmpty(guid) && NetworkHelper.isDataNetworkAvailable(context)) {
            AnnotationSyncManager annotSyncManager;
            try {
                if (DocumentAnnotationsDataHelper.isPendingSyncAnnotationsForGuid(context, account, guid)) {
                    annotSyncManager = AnnotationSyncManager.getAnnotationSyncManager(context, account);
                    annotSyncManager.setProvisionForGuid(guid);
                    annotSyncManager.start();
                    annotSyncManager.waitForSync();
                }
            } catch (ValnoRoAccountException e) {
                WDLog.getLog().printStackTrace(e);
            }

        }
    }

    /**
     * Collects every document guid from storage and, on the AsyncTask thread pool, runs
     * checkAndWaitForSyncAnnotation for each in turn, reading the active account again each time.
     * The method itself returns at once.
     */
    public static void uploadAllPendingAnnotations(final Context context) {
        final ArrayList<String> documentNameList = DocumentAnnotationsDataHelper.getDocumentGuidList(context);
        if (documentNameList != null && !documentNameList.isEmpty()) {
            if (documentNameList != null && !documentNameList.isEmpty()) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        PageAnnotationCache pageAnnotationCache = new PageAnnotationCache(context);
                        for (int i = 0; i < documentNameList.size(); i++) {
                            PageAnnotationCache.checkAndWaitForSyncAnnotation(context, ValnoRoAccountManager.getActiveAccount(context), documentNameList.get(i));
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }
}
