/*
 * Models one freehand annotation stroke as a list of points, with an erase-candidate flag and a
 * hit test. The hit test decides whether an eraser line, or a single tap, touches the stroke. The
 * stroke's bounding rectangle is computed lazily and cached, and setStrokedPathPoints clears the
 * cache. didIntersaceLineFromPoint first checks tiny strokes by distance to their centre. It then
 * turns a tap into four probe lines, rejects lines outside the bounding box, and finally
 * intersects the line with each stroke segment using slope-intercept forms.
 */
package com.solmetro.valnoro.model;

import android.graphics.Rect;

import com.solmetro.valnoro.model.annotations.Point;

import java.util.List;

public class FreeDrawnElements extends BaseModel {

	private  List<PointDto> strokedPathPoints;
	private  boolean isEraseCandidate;

	/**
	 * Caches boundingRect. It is reset only by setStrokedPathPoints, so editing the list's
	 * contents in place keeps the old rectangle.
	 */
	private Rect mElementrect = null;
	public FreeDrawnElements(){
		
	}

	public  List<PointDto> getStrokedPathPoints(){
		return strokedPathPoints;
	}
	public void setStrokedPathPoints(List<PointDto> newValue){
		mElementrect = null;
		strokedPathPoints=newValue;
	}
	
	public boolean isEraseCandidate(){
		return isEraseCandidate;
	}
	
	public void setEraseCandidate(boolean candidate){
		isEraseCandidate=candidate;
	};
	
	/**
	 * Needs at least one point, because get(0) throws on an empty list. Coordinates are truncated
	 * to int, so points (1.7, 2) and (5, 9.9) give Rect(1, 2, 5, 9).
	 */
	private Rect boundingRect(){
		
		if (mElementrect!=null)
			return mElementrect;
		
		float leftMostX=strokedPathPoints.get(0).getX();
		float topMostY=strokedPathPoints.get(0).getY();
		
		float righMostX=leftMostX;
		float bottomtMostY=topMostY; 
		
		for (PointDto smp: strokedPathPoints){
			float newXPoint=smp.getX();
			float newYpoint=smp.getY();
			
			if (newXPoint<leftMostX){
				leftMostX=newXPoint;
			}
			
			if (newXPoint>righMostX){
				righMostX=newXPoint;
			}
			
			if (newYpoint<topMostY){
				topMostY=newYpoint;
			}
			if (newYpoint>bottomtMostY){
				bottomtMostY=newYpoint;
			}
			
		}
		mElementrect = new Rect((int) leftMostX,(int) topMostY, (int)righMostX, (int) bottomtMostY);
		
		return mElementrect;
		
	}
	
	/**
	 * Euclidean distance: (0, 0) to (3, 4) gives 5.
	 */
	private double  distanceBetweenPoint(float point1X, float point1Y, float point2X, float point2Y  ){
		//d = sqrt((x2-x1)^2 + (y2-y1)^2).
	   Float deltaX= point1X- point2X;
		Float deltaXSquared=deltaX*deltaX;
		Float deltaY=point1Y- point2Y;
		Float deltaYSquared=deltaY*deltaY;
		return Math.sqrt(deltaXSquared+deltaYSquared);
	}
	
	public boolean didIntersaceLineFromPoint(float startPointX, float startPointY, float endPointX, float endPointY ){
		
		
		Rect elementBound=boundingRect();
		
		// Assumed stroke width in pixels. Half of it, 60, is how far a tap is widened in each
		// direction.
		int elmtThickEstimate=120;
		
		// A dot has area 0, and so does any perfectly horizontal or vertical stroke, whose width
		// or height is 0. Such strokes hit if either line end lies within 7 of the rectangle's
		// centre; otherwise the general test still runs.
		int elemSquareArea = elementBound.width()*elementBound.height();
		if (elemSquareArea<10)
		{
			//check the distance from the middle
			int  middleX=elementBound.left+(elementBound.width()/2);
			int middleY=elementBound.top+(elementBound.height()/2);
			
			Point  middlePoint = new Point(middleX, middleY);
			//check if the distance from any point to the middle is less then 7
			 if ((distanceBetweenPoint(middlePoint.getX(),middlePoint.getY(),startPointX,startPointY))<7 ||
					 (distanceBetweenPoint(middlePoint.getX(),middlePoint.getY(),endPointX,endPointY))<7)
				 return true;
		}
		
		
		// A zero-length line is a tap. It is replaced by four 120-long probes centred on it. A tap
		// at (100, 100) gives (40, 100)-(160, 100), (100, 40)-(100, 160), (40, 40)-(160, 160) and
		// (40, 160)-(160, 40). The recursion ends because none of the probes has zero length.
		if ( startPointX==endPointX && startPointY==endPointY){
			
			     // check the four sides of where you click if they intersace the rect is enough 			
				 float startLeftPointX=startPointX-(elmtThickEstimate/2);
				 float startLeftPointY=startPointY;
				 float endLeftPointX=endPointX+(elmtThickEstimate/2);
				 float endLeftPointY=endPointY;
				
				if ( didIntersaceLineFromPoint( startLeftPointX,   startLeftPointY,  endLeftPointX,  endLeftPointY ))
					return true;
				
				//tope and bottomside
				 float topSidePointX=startPointX;
				 float topSidePointY=startPointY-(elmtThickEstimate/2);
				 float bottomSidePointX=endPointX;
				 float bottomSidePointY=endPointY+(elmtThickEstimate/2);
			   
				if (didIntersaceLineFromPoint( topSidePointX,  topSidePointY,  bottomSidePointX,  bottomSidePointY))
					return true;
				
				 //diagonals
				 float upLeftPointX=startLeftPointX;
				 float upLeftPointY=startLeftPointY-(elmtThickEstimate/2);
				 float bottomRightPointX=endLeftPointX;
				 float bottomRightPointY=endLeftPointY+(elmtThickEstimate/2);
			   
				if (didIntersaceLineFromPoint( upLeftPointX,  upLeftPointY, bottomRightPointX, bottomRightPointY))
					return true;
				
				
				
				float down_topLeftPointX=startLeftPointX;
				float down_topLeftPointY=startLeftPointY+(elmtThickEstimate/2);
				float up_bottomRightPointX=endLeftPointX;
				float up_bottomRightPointY=endLeftPointY-(elmtThickEstimate/2);
			   
				if (didIntersaceLineFromPoint( down_topLeftPointX,  down_topLeftPointY, up_bottomRightPointX, up_bottomRightPointY))
					return true;
				
			
			
			
			return false;
		}
		
		Float maxX=Math.max(startPointX, endPointX);
		Float minX=Math.min(startPointX, endPointX);
		
		Float maxY=Math.max(startPointY, endPointY);
		Float minY=Math.min(startPointY, endPointY);
		
		// Fast rejection when the line's extent lies wholly left of, right of, above or below the
		// stroke's bounding rectangle.
		if (maxX<elementBound.left || minX>(elementBound.left+elementBound.width()) //checking right or left
			||maxY<elementBound.top || minY> (elementBound.top+elementBound.height()) )// checking if it is up or down
			return false;
		
		
		Float a1=0f;
		Float b1=0f;
		
		// Line as y = a1·x + b1. A vertical line keeps 0 for both and is handled by the maxX ==
		// minX branch instead.
		if (maxX.floatValue()!=minX.floatValue()){
		    a1=(endPointY-startPointY)/(endPointX-startPointX);
			b1=startPointY-(a1*startPointX);
		}
		
		
		// Float.MAX_VALUE marks that no previous point exists yet. The first point only opens the
		// first segment; each later point closes a segment with the one before it.
		float pathseginitStartX=Float.MAX_VALUE;
		float pathseginitStartY=0;
		for (PointDto smp: strokedPathPoints){
			float newXPoint=smp.getX();
			float newYpoint=smp.getY();
			
			if (pathseginitStartX==Float.MAX_VALUE){
				pathseginitStartX=newXPoint;
				pathseginitStartY=newYpoint;
				continue;
				
			}

			Float maxXSegment=Math.max(pathseginitStartX, newXPoint);
			Float minXSegment=Math.min(pathseginitStartX, newXPoint);
			
			Float maxYSegment=Math.max(pathseginitStartY, newYpoint);
			Float minYSegment=Math.min(pathseginitStartY, newYpoint);
			
			
			Float a=0f;
			
			//check if the two segment intersect
			
			
			Float overlapMinY= Math.max(minY, minYSegment);
			Float overlapMaxY = Math.min(maxY, maxYSegment);
			// Only segments whose x and y ranges overlap the line's ranges are tested further.
			if (!(overlapMinY>overlapMaxY)
					&& !((Math.max(minXSegment, minX))>(Math.min(maxXSegment, maxX)))) {
			
				if (maxXSegment.floatValue()!=minXSegment.floatValue()){
					a=(newYpoint-pathseginitStartY)/(newXPoint-pathseginitStartX);
				}
				Float b=pathseginitStartY-(a*pathseginitStartX);
			
				// The line is vertical. A vertical segment must share its x and overlap in y.
				// Otherwise the segment's y at the line's x must fall within both y ranges.
				if (maxX.floatValue()==minX.floatValue()){
					if (maxXSegment.floatValue()==minXSegment.floatValue()){
						if (maxXSegment.floatValue()==maxX.floatValue() && maxYSegment>=minY && minYSegment<=maxY){
							return true;
						}
					}
					else{
						Float yIScheck=b+(a*maxX);
						if (yIScheck>=Math.max(minY, minYSegment) && yIScheck<=Math.min(maxY, maxYSegment)
								)
						{
							return true;
						}
						
					}
				}
				else 
					if (maxXSegment.floatValue()==minXSegment.floatValue()){
						Float yIScheck=b1+(a1*maxXSegment);
						if (yIScheck>=Math.max(minY, minYSegment) && yIScheck<=Math.min(maxY, maxYSegment)
								)
						{
							return true;
						}			
				}
				else 
					if (a.floatValue()==a1.floatValue()){
							if (b.floatValue()==b1.floatValue() && Math.max(minX, minXSegment) <Math.min(maxX,maxXSegment )){
								return true;
							}
					}
				
				else{
					// Solves a1·x + b1 = a·x + b. For y = x and y = -x + 4, x = (4 - 0) / (1 -
					// (-1)) = 2 and y = 2, which must lie inside both overlaps.
					Float intersectionX=(b-b1)/(a1-a);
					Float intersectionY=(a1*intersectionX)+b1;
					
					if (Math.max(minXSegment, minX)<=intersectionX && Math.min(maxXSegment, maxX)>=intersectionX &&
							intersectionY>=(Math.max(minY, minYSegment)) && intersectionY<=(Math.min(maxY, maxYSegment)))
					{
						return true;
					}
					
				}
			}
			
		
			
			// The current point becomes the start of the next segment.
			pathseginitStartX=newXPoint;
			pathseginitStartY=newYpoint;
		
		}
		
		
		return false;
	}
	
	
}
