/*
 * Converts document annotations between JSON text and model objects for four annotation types:
 * highlight, text comment, free drawing and straight line. parseAnnotationJS reads a JSON string
 * into a typed model carrying color, bounding rectangle, type-specific geometry, modification
 * date, annotator and editability for the current user. parseAnnotationForUpload rebuilds a JSON
 * string from JSON by hand, copying known keys in a fixed order and writing corner and stroke
 * points through getDocumentAnnotationField. getJSONforAnnotation writes the same layout from a
 * model object. The methods keep no state of their own, read the shared
 * ValnoroSDKUtils.isSupportsAnnotationOpacity flag, and the two JSON readers return null on a
 * JSONException.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import android.text.TextUtils;

import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Point;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields.
 */
public class DocumentAnnotationParser {


	/** Parsing Annotation JSON object.
	 * @param jsonAnnotation
	 * @return Annotation
	 */
	public static Annotation parseAnnotationJS(String jsonAnnotation, String currentUserAddress, long imageWidth, int pageNumber) {

		// Stays null for an annotationType other than the four handled ones, which makes the
		// method return null at the end of the type block.
		AbsBaseAnnotation annotation = null;

		try {
			// start parsing annotation
			JSONObject jObj = new JSONObject(jsonAnnotation);

			// Each getString, getJSONObject and getJSONArray call throws JSONException when its
			// key is missing, so any absent required key sends control to the catch block and the
			// whole parse yields null rather than a partial annotation.
			String objType = jObj.getString("objType");
			String lastModificationDate = jObj.getString("lastModificationDate");

			// Kept as the raw string; after the subtype is built it becomes the user address and
			// decides editability, see the split below.
			String annotatorId = jObj.getString("annotatorId");
			// get annotation color
			ColorDto annotationColor = new ColorDto();
			// Components are read by name, so key order in the JSON does not matter, and are
			// narrowed from double to float, for example a red of 0.25 is stored as 0.25f.
			JSONObject jAnnotationColor = jObj.getJSONObject("annotationColor");
			if (jAnnotationColor != null) {

				annotationColor.setRed((float)jAnnotationColor.getDouble("red"));
				annotationColor.setBlue((float)jAnnotationColor.getDouble("blue"));
				annotationColor.setGreen((float)jAnnotationColor.getDouble("green"));
				annotationColor.setObjType(jAnnotationColor.getString("objType"));
			}

			// get annotation rectangle
			Rectangle annotationRectangle = null;
			// The rectangle's corners copy their objType from the JSON, unlike the highlight
			// marker corners below, which are stamped with a fixed objType.
			JSONObject jAnnotationRectangle = jObj.getJSONObject("annotationRectangle");
			if (jAnnotationRectangle != null) {
				String rectObjType = jAnnotationRectangle.getString("objType");
				Point upperRightCorner = null;
				JSONObject jUpperRightCorner = jAnnotationRectangle.getJSONObject("upperRightCorner");
				if (jUpperRightCorner != null) {
					upperRightCorner = new Point((float)jUpperRightCorner.getDouble("x"), (float)jUpperRightCorner.getDouble("y"));
					upperRightCorner.setObjType(jUpperRightCorner.getString("objType"));
				}

				Point lowerLeftCorner = null;
				JSONObject jLowerLeftCorner = jAnnotationRectangle.getJSONObject("lowerLeftCorner");
				if (jLowerLeftCorner != null) {
					lowerLeftCorner = new Point((float)jLowerLeftCorner.getDouble("x"), (float)jLowerLeftCorner.getDouble("y"));
					lowerLeftCorner.setObjType(jLowerLeftCorner.getString("objType"));
				}

				// Rectangle takes lower-left x, y then upper-right x, y; getJSONforAnnotation
				// writes getX1/getY1 as lowerLeftCorner and getX2/getY2 as upperRightCorner, so
				// the same order must hold on both sides. For a box from (10, 20) to (110, 60) the
				// arguments are 10, 20, 110, 60.
				annotationRectangle = new Rectangle(lowerLeftCorner.getX(), lowerLeftCorner.getY(), upperRightCorner.getX(), upperRightCorner.getY());
				annotationRectangle.setObjType(rectObjType);
			}

			// TextUtils.isEmpty treats null and a zero-length string alike; an empty type skips
			// every branch and ends at the final return null.
			String annotationType = jObj.getString("annotationType");
			if(!TextUtils.isEmpty(annotationType)) {
				if (annotationType.equals("HIGHLIGHT")) {
					// get Marker info
					List<MarkerInfo> markerInfoList = new ArrayList<MarkerInfo>();
					// Each markupLocations entry becomes one MarkerInfo, in array order; an empty
					// array gives a highlight with an empty marker list.
					JSONArray jMarkerInfoArr = jObj.getJSONArray("markupLocations");
					for (int i = 0; i < jMarkerInfoArr.length(); i++) {
						JSONObject jMarkerInfo = jMarkerInfoArr.getJSONObject(i);

						String markerObjType = jMarkerInfo.getString("objType");

						Point lowerRightCorner = null;
						JSONObject jLowerRightCorner = jMarkerInfo.getJSONObject("lowerRightCorner");
						if (jLowerRightCorner != null) {
							lowerRightCorner = new Point((float)jLowerRightCorner.getDouble("x"), (float)jLowerRightCorner.getDouble("y"));
							// Each of the four marker corners gets the fixed field marker as its
							// objType instead of the JSON value; only the marker's own objType is
							// copied from the input.
							lowerRightCorner.setObjType("DOCUMENT_ANNOTATION_FIELD");
						}

						Point upperLeftCorner = null;
						JSONObject jUpperLeftCorner = jMarkerInfo.getJSONObject("upperLeftCorner");
						if (jUpperLeftCorner != null) {
							upperLeftCorner = new Point((float)jUpperLeftCorner.getDouble("x"), (float)jUpperLeftCorner.getDouble("y"));
							upperLeftCorner.setObjType("DOCUMENT_ANNOTATION_FIELD");
						}

						Point upperRightCorner = null;
						JSONObject jUpperRightCorner = jMarkerInfo.getJSONObject("upperRightCorner");
						if (jUpperRightCorner != null) {
							upperRightCorner = new Point((float)jUpperRightCorner.getDouble("x"), (float)jUpperRightCorner.getDouble("y"));
							upperRightCorner.setObjType("DOCUMENT_ANNOTATION_FIELD");
						}

						Point lowerLeftCorner = null;
						JSONObject jLowerLeftCorner = jMarkerInfo.getJSONObject("lowerLeftCorner");
						if (jLowerLeftCorner != null) {
							lowerLeftCorner = new Point((float)jLowerLeftCorner.getDouble("x"), (float)jLowerLeftCorner.getDouble("y"));
							lowerLeftCorner.setObjType("DOCUMENT_ANNOTATION_FIELD");
						}

						// The constructor takes corners in the order lower-left, lower-right,
						// upper-left, upper-right, which differs from the order the JSON keys are
						// read in above.
						MarkerInfo marker = new MarkerInfo(lowerLeftCorner, lowerRightCorner, upperLeftCorner, upperRightCorner);
						marker.setObjType(markerObjType);
						markerInfoList.add(marker);
					}

					// imageWidth and pageNumber come from the caller, not from the JSON, and are
					// handed to every annotation type's constructor.
					annotation = new HighlightAnnotation(annotationColor, annotationRectangle, markerInfoList, imageWidth, pageNumber);

				} else if (annotationType.equals("TEXT_COMMENT")) {
					// The text is stored as read; escaping only happens when writing JSON in the
					// two string builders.
					String text = jObj.getString("text");
					annotation = new TextCommentAnnotation(annotationColor, annotationRectangle, imageWidth, pageNumber);
					((TextCommentAnnotation) annotation).setText(text);
				} else if(annotationType.equals("FREE_DRAWING")) {
					// getInt on a fractional value truncates, so a lineWidth of 2.9 becomes 2.
					int lineWidth = jObj.getInt("lineWidth");
					JSONArray jFreeDrawnElements = jObj.getJSONArray("freeDrawnElements");
					List<FreeDrawnElements> freeElements = new ArrayList<FreeDrawnElements>();
					// Each element is one stroke, and each stroke keeps its points in array order
					// so the path is redrawn in the same sequence.
					for(int i = 0; i < jFreeDrawnElements.length(); i++) {
						JSONObject jFreeElement = jFreeDrawnElements.getJSONObject(i);
						JSONArray s = jFreeElement.getJSONArray("strokedPathPoints");
						List<PointDto> pointList = new ArrayList<PointDto>();
						for(int j = 0; j < s.length(); j++) {
							JSONObject jPointExtra = s.getJSONObject(j);
							PointDto p = new PointDto();
							// The int cast truncates toward zero: x 12.7 becomes 12 and -3.9
							// becomes -3, so fractional coordinates from the input do not survive
							// a round trip.
							p.setX((int)jPointExtra.getDouble("x"));
							p.setY((int)jPointExtra.getDouble("y"));
							p.setObjType(jPointExtra.getString("objType"));
							pointList.add(p);
						}
						FreeDrawnElements freeDrEl = new FreeDrawnElements();
						freeDrEl.setStrokedPathPoints(pointList);
						freeElements.add(freeDrEl);
					}

					annotation = new FreeDrawing(annotationColor, annotationRectangle, lineWidth, freeElements, imageWidth, pageNumber);
					// An explicit opacity wins; without one, full opacity 1.0 is set only when the
					// SDK flag says opacity is supported, otherwise FreeDrawing keeps whatever it
					// holds by default.
					if(jObj.has("opacity")) {
						((FreeDrawing) annotation).setLineOpacity((float) jObj.getDouble("opacity"));
					}else if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
						((FreeDrawing) annotation).setLineOpacity(1.f);
					}
				}else if(annotationType.equals("LINE")) {
					// A LINE is stored in the same shape as a free drawing: one element whose
					// stroke holds two points, begin then end, which getJSONforAnnotation reads
					// back by index 0 and 1.
					int lineWidth = jObj.getInt("lineWidth");
					JSONObject jLineBeginPoint = jObj.getJSONObject("beginningPoint");
					AnnotationLineEndStyle beginPoitnStyle;
					// A missing style defaults to LE_NONE. A style that names no
					// AnnotationLineEndStyle constant makes valueOf throw
					// IllegalArgumentException, which the JSONException handler does not catch, so
					// it reaches the caller.
					String styleBegin= "LE_NONE";
					if(jLineBeginPoint.has("style")) {
						styleBegin =  jLineBeginPoint.getString("style");
					}
					beginPoitnStyle = AnnotationLineEndStyle.valueOf(styleBegin);
					List<FreeDrawnElements> freeElements = new ArrayList<FreeDrawnElements>();
					List<PointDto> pointList = new ArrayList<PointDto>();
					PointDto begin = new PointDto();
					// Unlike free-drawing points, begin and end points get no objType here;
					// getJSONforAnnotation sets it when writing them out.
					begin.setX((int)jLineBeginPoint.getDouble("x"));
					begin.setY((int)jLineBeginPoint.getDouble("y"));
					pointList.add(begin);
					AnnotationLineEndStyle endPointStyle;
					JSONObject jLineEndPoint = jObj.getJSONObject("endPoint");
					String styleEnd= "LE_NONE";
					if(jLineEndPoint.has("style")) {
						styleEnd =  jLineEndPoint.getString("style");
					}
					endPointStyle = AnnotationLineEndStyle.valueOf(styleEnd);
					PointDto end = new PointDto();
					end.setX((int)jLineEndPoint.getDouble("x"));
					end.setY((int)jLineEndPoint.getDouble("y"));
					pointList.add(end);
					FreeDrawnElements freeDrEl = new FreeDrawnElements();
					freeDrEl.setStrokedPathPoints(pointList);
					freeElements.add(freeDrEl);
					annotation = new StraightLine(annotationColor, annotationRectangle, lineWidth, freeElements, imageWidth, pageNumber, beginPoitnStyle, endPointStyle);
					// Same opacity rule as FREE_DRAWING: the explicit value first, else 1.0 when
					// the SDK flag allows opacity.
					if(jObj.has("opacity")) {
						((StraightLine) annotation).setLineOpacity((float) jObj.getDouble("opacity"));
					}else if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
						((StraightLine) annotation).setLineOpacity(1.f);
					}
				}
				// The outer objType from the JSON is applied after construction, for whichever
				// subtype was built.
				if (annotation != null) {
					annotation.setObjType(objType);
				}

				// The date text is converted by ValnoroSDKUtils.getDateFromString; an empty string
				// leaves the date unset.
				if (!TextUtils.isEmpty(lastModificationDate) && annotation != null) {
					annotation.setLastModifiedDate(ValnoroSDKUtils.getDateFromString(lastModificationDate));
				}

				if (!TextUtils.isEmpty(annotatorId) && annotation != null) {
					annotation.setUserAddress(annotatorId);
					// annotatorId may be comma-separated: with two or more parts the trimmed
					// second part is compared with the current user, with one part the trimmed
					// whole id is. For "a, b" and current user "b" the split gives "a" and " b",
					// the trimmed second part matches and the annotation becomes editable; for
					// "a,b,c" only "b" is checked. currentUserAddress itself is not trimmed.
					final String[] split = annotatorId.split(",");
					// With no current user address nothing is marked editable; setEditable is only
					// called with true here, so a mismatch leaves the model's own default.
					if (!TextUtils.isEmpty(currentUserAddress)) {
						if (split.length > 1 && currentUserAddress.equals(split[1].trim())) {
							annotation.setEditable(true);
						} else if (split.length == 1 && currentUserAddress.equals(split[0].trim())) {
							annotation.setEditable(true);
						}
					}
				}

				// Reached for any non-empty type, returning null when the type was not one of the
				// four handled.
				return annotation;
			}
		} catch (JSONException e) {
		}

		// Reached for an empty annotationType or after any JSONException from the block above.
		return null;
	}

	/**
	 * Rebuilds an annotation JSON string for upload by reading the given JSON and writing back
	 * only the known keys, in a fixed order, as text. Numbers in color, corner, lineWidth and
	 * FREE_DRAWING opacity fields come out as quoted strings, while LINE opacity and LINE point
	 * coordinates come out as bare numbers. Returns null if any required key is missing.
	 */
	public static String parseAnnotationForUpload(String jSAnnotation) {

		// The opening brace is written now and the closing one only on the success path at the
		// end, so a partly built buffer is never returned.
		StringBuffer buffer = new StringBuffer("{");

		try {

			JSONObject jObj = new JSONObject(jSAnnotation);

			// Checking for objType
			String objType = jObj.getString("objType");
			// objType opens the object without a leading comma; every later field prefixes its own
			// comma and relies on this one having been written first.
			if(objType != null && !"".equals(objType)) {
				buffer.append("\"objType\":\"" + objType + "\"");
			}

			// Checking for "lastModificationDate"
			String lastModificationDate = jObj.getString("lastModificationDate");
			if(lastModificationDate != null && !"".equals(lastModificationDate)) {
				buffer.append(",");
				buffer.append("\"lastModificationDate\":\"" + lastModificationDate + "\"");
			}

			// Checking the "annotationColor"
			JSONObject jAnnotationColor = jObj.getJSONObject("annotationColor");
			if(jAnnotationColor != null) {
				buffer.append(",");
				buffer.append("\"annotationColor\":{");
				// Color components are written as quoted strings, so a red of 0.5 comes out as
				// "red" : "0.5".
				buffer.append("\"objType\" : \"" + jAnnotationColor.getString("objType") + "\", ");
				buffer.append("\"red\" : \"" + jAnnotationColor.getDouble("red") + "\", ");
				buffer.append("\"green\" : \"" + jAnnotationColor.getDouble("green") + "\", ");
				buffer.append("\"blue\" : \"" + jAnnotationColor.getDouble("blue") + "\" ");
				buffer.append("}");
			}

			// Checking the "annotationRectangle"
			JSONObject jAnnotationRectangle = jObj.getJSONObject("annotationRectangle");
			if (jAnnotationRectangle != null) {
				buffer.append(",");
				buffer.append("\"annotationRectangle\":{");
				// The rectangle writes its objType first so each corner that follows can prefix a
				// comma.
				buffer.append("\"objType\" : \"" + jAnnotationRectangle.getString("objType") + "\" ");

				// Checking for "lowerLeftCorner"
				JSONObject jLowerLeftCorner =  jAnnotationRectangle.getJSONObject("lowerLeftCorner");
				if( jLowerLeftCorner != null) {
					buffer.append(",");
					// getDocumentAnnotationField emits the named corner with objType, x and y, all
					// as quoted strings.
					buffer.append(getDocumentAnnotationField("lowerLeftCorner", jLowerLeftCorner));
				}

				// Checking for "upperRightCorner"
				JSONObject jUpperRightCorner = jAnnotationRectangle.getJSONObject("upperRightCorner");
				if (jUpperRightCorner != null) {
					buffer.append(",");
					buffer.append(getDocumentAnnotationField("upperRightCorner", jUpperRightCorner));
				}

				buffer.append("}");

			}

			// annotationType is written inside each branch rather than here, so an unhandled type
			// adds nothing beyond the shared fields.
			String annotationType = jObj.getString("annotationType");
			if(annotationType != null && !"".equals(annotationType)) {

				if ("TEXT_COMMENT".equals(annotationType)) {
					buffer.append(",");
					buffer.append("\"annotationType\" : \"" + annotationType + "\"");
					buffer.append(",");
					String text = jObj.getString("text");
					if(text == null || "".equals(text)) {
						buffer.append("\"text\" : \"\"");
					} else {
						// Backslashes are doubled before quotes are escaped, so the backslashes
						// added in front of quotes are not doubled again. For a\b"c the steps give
						// a\\b"c and then a\\b\"c, with checkForNewLine applied in between.
						String temp = text.replace("\\", "\\\\");
						temp = ValnoroSDKUtils.checkForNewLine(temp);
						temp = temp.replace("\"", "\\\"");
						buffer.append("\"text\" : \"" + temp + "\"");
					}
				} else if("HIGHLIGHT".equals(annotationType)) {
					buffer.append(",");
					buffer.append("\"annotationType\" : \"" + annotationType + "\"");
					JSONArray jMarkupLocations = jObj.getJSONArray("markupLocations");
					if(jMarkupLocations != null) {
						buffer.append(",");
						buffer.append("\"markupLocations\":[");

						for(int i = 0; i < jMarkupLocations.length(); i++) {
							buffer.append("{");
							JSONObject jMarkupLocation = jMarkupLocations.getJSONObject(i);
							// Each markup location writes its objType first and then up to four
							// corners, each prefixed with a comma.
							buffer.append("\"objType\" : \"" + jMarkupLocation.getString("objType") + "\" "); //String
							// Checking for "lowerRightCorner"
							JSONObject jLowerRightCorner = jMarkupLocation.getJSONObject("lowerRightCorner");
							if (jLowerRightCorner != null) {
								buffer.append(",");
								buffer.append(getDocumentAnnotationField("lowerRightCorner", jLowerRightCorner));
							}

							// Checking for "upperLeftCorner"
							JSONObject jUpperLeftCorner =  jMarkupLocation.getJSONObject("upperLeftCorner");
							if(jUpperLeftCorner != null) {
								buffer.append(",");
								buffer.append(getDocumentAnnotationField("upperLeftCorner", jUpperLeftCorner));
							}

							// Checking for "upperRightCorner"
							JSONObject jUpperRightCorner = jMarkupLocation.getJSONObject("upperRightCorner");
							if(jUpperRightCorner != null) {
								buffer.append(",");
								buffer.append(getDocumentAnnotationField("upperRightCorner", jUpperRightCorner));
							}

							// Checking for "lowerLeftCorner"
							JSONObject jLowerLeftCorner =  jMarkupLocation.getJSONObject("lowerLeftCorner");
							if(jLowerLeftCorner != null) {
								buffer.append(",");
								buffer.append(getDocumentAnnotationField("lowerLeftCorner", jLowerLeftCorner));
							}
							buffer.append("}");
							// Commas go between locations only, none after the last; with three
							// locations, indexes 0 and 1 are followed by one.
							if(i != jMarkupLocations.length() -1) {
								buffer.append(",");
							}
						}
						buffer.append("]");
					}
				} else if("FREE_DRAWING".equals(annotationType)) {
					buffer.append(",");
					buffer.append("\"annotationType\" : \"" + annotationType + "\"");
					buffer.append(",");
					//Add the line width
					int lineWidth = jObj.getInt("lineWidth");
					buffer.append("\"lineWidth\" : \"" + lineWidth + "\"");

					// Opacity follows the same rule as parsing: the given value, else 1.0 when the
					// SDK flag allows opacity, else the key is left out.
					if(jObj.has("opacity")) {
						buffer.append(",");
						buffer.append("\"opacity\" : \"" + jObj.getDouble("opacity") + "\"");
					}else if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
						buffer.append(",");
						buffer.append("\"opacity\" : \"1.0\"");
					}

					// Checking for "freeDrawnElements"
					JSONArray jFreeDrawnElements = jObj.getJSONArray("freeDrawnElements");
					if (jFreeDrawnElements != null) {
						buffer.append(",");
						buffer.append("\"freeDrawnElements\":[");

						for (int j = 0; j < jFreeDrawnElements.length(); j++) {
							JSONObject jFreeDrawnElement = jFreeDrawnElements.getJSONObject(j);

							JSONArray jStrokedPathPoints = jFreeDrawnElement.getJSONArray("strokedPathPoints");
							if (jStrokedPathPoints != null) {
								// The separator is written before every element after the first
								// rather than after each one, so no trailing comma appears.
								if (j != 0) {
									buffer.append(",");
								}
								buffer.append("{");

								buffer.append("\"strokedPathPoints\":[");

								for (int s = 0; s < jStrokedPathPoints.length(); s++) {
									if (s != 0) {
										buffer.append(",");
									}
									JSONObject strokedPathPoint = jStrokedPathPoints.getJSONObject(s);
									if (strokedPathPoint != null) {
										// A null field name makes the helper write a bare object,
										// since array items take no key.
										buffer.append(getDocumentAnnotationField(null, strokedPathPoint));
									}
								}
								buffer.append("]");
								buffer.append("}");
							}
						}

						buffer.append("]");
					}

				}else if("LINE".equals(annotationType)) {
					buffer.append(",");
					buffer.append("\"annotationType\" : \"" + annotationType + "\"");
					buffer.append(",");
					//Add the line width
					int lineWidth = jObj.getInt("lineWidth");
					buffer.append("\"lineWidth\" : \"" + lineWidth + "\"");

					if(jObj.has("opacity")) {
						buffer.append(",");
						// Here opacity is written as a bare number, while the FREE_DRAWING branch
						// above quotes it.
						buffer.append("\"opacity\" : " + jObj.getDouble("opacity"));
					}else if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
						buffer.append(",");
						buffer.append("\"opacity\" :  1.0 ");
					}

					JSONObject jBeginPointArr = jObj.getJSONObject("beginningPoint");
					// The leading comma is part of this literal, so the begin and end points
					// follow lineWidth or opacity directly.
					buffer.append(" , \"beginningPoint\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"style\"");
					buffer.append(":");
					// A missing style is written as LE_NONE, matching the default used when
					// parsing.
					if(jBeginPointArr.has("style")) {
						buffer.append("\"" +jBeginPointArr.getString("style") + "\"");
					}else {
						buffer.append("\"" + "LE_NONE" + "\"");					}
					buffer.append(",");
					buffer.append("\"x\"");
					buffer.append(":");
					buffer.append(jBeginPointArr.getDouble("x"));
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(jBeginPointArr.getDouble("y"));
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"" +jBeginPointArr.getString("objType") + "\"");
					buffer.append("},");
					JSONObject jEndPointArr = jObj.getJSONObject("endPoint");
					buffer.append("\"endPoint\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"style\"");
					buffer.append(":");
					if(jEndPointArr.has("style")) {
						buffer.append("\"" +jEndPointArr.getString("style") + "\"");
					}else {
						buffer.append("\"" + "LE_NONE" + "\"");					}
					buffer.append(",");
					buffer.append("\"x\"");
					buffer.append(":");
					buffer.append(jEndPointArr.getDouble("x"));
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(jEndPointArr.getDouble("y"));
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"" +jEndPointArr.getString("objType") + "\"");
					buffer.append("}");


				}
			}

		} catch (JSONException e) {
			// A missing key or wrong type anywhere above discards the whole buffer.
			return null;
		}

		// Closes the object opened at the start.
		return buffer.append("}").toString();
	}


	/**
	 * Writes one point object with objType, x and y, prefixed by the quoted field name and a colon
	 * when a name is given. For lowerLeftCorner with x 1 and y 2 the output is
	 * "lowerLeftCorner":{"objType" : "...", "x" : "1.0", "y" : "2.0" }, since getDouble turns an
	 * integer 1 into 1.0. Throws JSONException when any of the three keys is missing, which the
	 * caller turns into a null result.
	 */
	private static String getDocumentAnnotationField(String fieldName, JSONObject jObject) throws JSONException {
		StringBuffer buffer = new StringBuffer();
		if (fieldName != null && !"".equals(fieldName)) {
			buffer.append("\"" + fieldName + "\":");
		}
		buffer.append("{");//Start of DocumentAnnotationField
		buffer.append("\"objType\" : \"" + jObject.getString("objType") + "\", "); //String
		buffer.append("\"x\" : \"" + jObject.getDouble("x") + "\", "); // double
		buffer.append("\"y\" : \"" + jObject.getDouble("y") + "\" "); // double
		buffer.append("}");//End of DocumentAnnotationField
		return buffer.toString();    }

	/**
	 * Serialises a model annotation into the JSON layout that parseAnnotationJS reads, writing
	 * shared fields first and then the subtype's geometry chosen by instanceof. Returns null for a
	 * null annotation. The annotation must be an AbsBaseAnnotation, as it is cast without a check,
	 * and a StraightLine's begin and end points have their objType overwritten while being
	 * written.
	 */
	public static String getJSONforAnnotation(Annotation annotation) {

		if (annotation == null)
			return null;

		StringBuffer buffer = new StringBuffer("{");
		AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation)annotation;
		// adding "objType" to string
		if (!TextUtils.isEmpty(baseAnnotation.getObjType())) {
			buffer.append("\"objType\"");
			buffer.append(":");
			buffer.append("\"" + baseAnnotation.getObjType() + "\"");
		}

		// add "annotationColor" to string
		if (baseAnnotation.getAnnotationColor() != null) {
			buffer.append(",");
			buffer.append("\"annotationColor\"");
			buffer.append(":");
			buffer.append("{");
			// Color components are written as bare numbers from the model, for example "blue":0.5,
			// in blue, green, red order.
			buffer.append("\"blue\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getAnnotationColor().getBlue());
			buffer.append(",");
			buffer.append("\"green\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getAnnotationColor().getGreen());
			buffer.append(",");
			buffer.append("\"red\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getAnnotationColor().getRed());
			buffer.append(",");
			buffer.append("\"objType\"");
			buffer.append(":");
			buffer.append("\"" + baseAnnotation.getAnnotationColor().getObjType() + "\"");
			buffer.append("}");
		}

		// add "lastModificationDate" to string
		if (baseAnnotation.getLastModifiedDate() != null) {
			buffer.append(",");
			buffer.append("\"lastModificationDate\"");
			buffer.append(":");
			// The date is formatted with getStringFromDate, the counterpart of the parser's
			// getDateFromString.
			buffer.append("\"" + ValnoroSDKUtils.getStringFromDate(baseAnnotation.getLastModifiedDate()) + "\"");
		}

		// add "annotationRectangle" to string
		if (baseAnnotation.getRectangle() != null) {
			buffer.append(",");
			buffer.append("\"annotationRectangle\"");
			buffer.append(":");
			buffer.append("{");


			buffer.append("\"lowerLeftCorner\"");
			buffer.append(":");
			// begin of lower left corner
			buffer.append("{");

			buffer.append("\"x\"");
			buffer.append(":");
			// getX1/getY1 become lowerLeftCorner and getX2/getY2 upperRightCorner, mirroring the
			// argument order used when the Rectangle was built from JSON.
			buffer.append(baseAnnotation.getRectangle().getX1());
			buffer.append(",");
			buffer.append("\"y\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getRectangle().getY1());
			buffer.append(",");
			buffer.append("\"objType\"");
			buffer.append(":");
			// Corner and rectangle objType are always the fixed field marker, whatever the JSON
			// originally carried.
			buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");
			// end of lower left corner
			buffer.append("}");

			buffer.append(",");
			buffer.append("\"upperRightCorner\"");
			buffer.append(":");
			// begin of upper right corner
			buffer.append("{");

			buffer.append("\"x\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getRectangle().getX2());
			buffer.append(",");
			buffer.append("\"y\"");
			buffer.append(":");
			buffer.append(baseAnnotation.getRectangle().getY2());
			buffer.append(",");
			buffer.append("\"objType\"");
			buffer.append(":");
			buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");
			// end of upper right corner
			buffer.append("}");

			buffer.append(",");
			buffer.append("\"objType\"");
			buffer.append(":");
			buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");

			buffer.append("}");
		}


		// add "annotatorId" to the string
		if (!TextUtils.isEmpty(baseAnnotation.getUserAddress())) {
			buffer.append(",");
			buffer.append("\"annotatorId\"");
			buffer.append(":");
			// The stored annotatorId is written back unchanged, keeping any comma-separated form
			// the parser split for the editability check.
			buffer.append("\"" + baseAnnotation.getUserAddress() + "\"");
		}

		// The instanceof checks pick one subtype; an annotation of any other type gets only the
		// shared fields and no annotationType.
		if (annotation instanceof TextCommentAnnotation) {

			buffer.append(",");
			buffer.append("\"annotationType\"");
			buffer.append(":");
			buffer.append("\"TEXT_COMMENT\"");
			buffer.append(",");
			buffer.append("\"text\"");
			buffer.append(":");
			String text = ((TextCommentAnnotation) annotation).getText();
			if(!TextUtils.isEmpty(text)) {
				// The helper calls run innermost first: checkForSpecialCharacter, then
				// checkForNewLine, then checkForBackslashU; empty or null text is written as an
				// empty string.
				buffer.append("\"" +  ValnoroSDKUtils.checkForBackslashU(ValnoroSDKUtils.checkForNewLine(ValnoroSDKUtils.checkForSpecialCharacter(text))) + "\"");
			}else {
				buffer.append("\"\"");
			}

		} else if(annotation instanceof FreeDrawing) {
			FreeDrawing freeDrawing = (FreeDrawing) annotation;
			buffer.append(",");
			buffer.append("\"annotationType\"");
			buffer.append(":");
			buffer.append("\"FREE_DRAWING\"");
			buffer.append(",");
			buffer.append("\"lineWidth\"");
			buffer.append(":");
			buffer.append(freeDrawing.getLineWidth());
			// Opacity is written only when non-zero and the SDK flag is set; an opacity of 0, or
			// any opacity while the flag is off, leaves the key out.
			if(freeDrawing.getLineOpacity() != 0 && ValnoroSDKUtils.isSupportsAnnotationOpacity) {
				buffer.append(",");
				buffer.append("\"opacity\"");
				buffer.append(":");
				buffer.append(freeDrawing.getLineOpacity());
			}

			List<FreeDrawnElements> freeDrawns = freeDrawing.getFreeElements();
			if(freeDrawns != null && !freeDrawns.isEmpty()) {
				buffer.append(",");
				buffer.append("\"freeDrawnElements\"");
				buffer.append(":");
				buffer.append("[");
				// Null strokes and strokes with no points are skipped; a comma precedes each
				// written stroke whose index is not 0.
				for(int i = 0; i < freeDrawns.size(); i++) {
					FreeDrawnElements freeDr = freeDrawns.get(i);
					if(freeDr != null) {
						List<PointDto> points = freeDr.getStrokedPathPoints();
						if(points != null && !points.isEmpty()) {
							if(i != 0) {
								buffer.append(",");
							}
							buffer.append("{");
							buffer.append("\"strokedPathPoints\"");
							buffer.append(":");
							buffer.append("[");
							for(int k = 0; k < points.size(); k++) {
								PointDto point = points.get(k);
								if(k != 0) {
									buffer.append(",");
								}
								buffer.append("{");
								buffer.append("\"x\"");
								buffer.append(":");
								// Point values are written as stored in the model, which the
								// parser set from int-cast coordinates.
								buffer.append(point.getX());
								buffer.append(",");
								buffer.append("\"y\"");
								buffer.append(":");
								buffer.append(point.getY());
								buffer.append(",");
								buffer.append("\"objType\"");
								buffer.append(":");
								buffer.append("\"" + point.getObjType() + "\"");
								buffer.append("}");
							}
							buffer.append("]");
							buffer.append("}");
						}
					}
				}
				buffer.append("]");

			}
		}  else if(annotation instanceof HighlightAnnotation) {
			HighlightAnnotation highLightAnn = (HighlightAnnotation) annotation;
			buffer.append(",");
			buffer.append("\"annotationType\"");
			buffer.append(":");
			buffer.append("\"HIGHLIGHT\"");

			List<MarkerInfo> markerInfos = highLightAnn.getMarkers();
			if(markerInfos != null && !markerInfos.isEmpty()) {
				buffer.append(",");
				buffer.append("\"markupLocations\"");
				buffer.append(":");
				buffer.append("[");

				// Each marker writes its objType and then its corners in the order upper-right,
				// lower-right, lower-left, upper-left; a comma follows every marker but the last.
				for(int m = 0; m < markerInfos.size(); m++) {
					MarkerInfo markerInfo = markerInfos.get(m);
					buffer.append("{");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"" + markerInfo.getObjType() + "\"");
					buffer.append(",");
					buffer.append("\"upperRightCorner\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"x\"");
					buffer.append(":");
					// Every marker needs all four corner points, since each getter result is
					// dereferenced directly.
					buffer.append(markerInfo.getTopRightPoint().getX());
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(markerInfo.getTopRightPoint().getY());
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");
					buffer.append("}");
					buffer.append(",");
					buffer.append("\"lowerRightCorner\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"x\"");
					buffer.append(":");
					buffer.append(markerInfo.getBottomRightPoint().getX());
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(markerInfo.getBottomRightPoint().getY());
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");
					buffer.append("}");
					buffer.append(",");
					buffer.append("\"lowerLeftCorner\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"x\"");
					buffer.append(":");
					buffer.append(markerInfo.getBottomLeftPoint().getX());
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(markerInfo.getBottomLeftPoint().getY());
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");
					buffer.append("}");
					buffer.append(",");
					buffer.append("\"upperLeftCorner\"");
					buffer.append(":");
					buffer.append("{");
					buffer.append("\"x\"");
					buffer.append(":");
					buffer.append(markerInfo.getTopLeftPoint().getX());
					buffer.append(",");
					buffer.append("\"y\"");
					buffer.append(":");
					buffer.append(markerInfo.getTopLeftPoint().getY());
					buffer.append(",");
					buffer.append("\"objType\"");
					buffer.append(":");
					buffer.append("\"DOCUMENT_ANNOTATION_FIELD\"");

					buffer.append("}");
					buffer.append("}");

					if(m < (markerInfos.size() - 1)) {
						buffer.append(",");
					}
				}
				buffer.append("]");

			}
		}else if(annotation instanceof StraightLine) {
			StraightLine straightLine = (StraightLine) annotation;
			buffer.append(",");
			buffer.append("\"annotationType\"");
			buffer.append(":");
			buffer.append("\"LINE\"");
			buffer.append(",");
			buffer.append("\"lineWidth\"");
			buffer.append(":");
			buffer.append(straightLine.getLineWidth());
			if(straightLine.getLineOpacity() != 0 && ValnoroSDKUtils.isSupportsAnnotationOpacity) {
				buffer.append(",");
				buffer.append("\"opacity\"");
				buffer.append(":");
				buffer.append(straightLine.getLineOpacity());
			}

			List<FreeDrawnElements> freeDrawns = straightLine.getFreeElements();
			if(freeDrawns != null && !freeDrawns.isEmpty() ) {
				// Only the first stroke is used: its point 0 is the beginning and point 1 the end,
				// matching how the parser built a LINE.
				if(freeDrawns.size() > 0) {
					FreeDrawnElements freeDr = freeDrawns.get(0);
					if(freeDr != null) {
						List<PointDto> points = freeDr.getStrokedPathPoints();
						if(points != null && points.size() > 0) {
							buffer.append(" , \"beginningPoint\"");
							buffer.append(":");

							PointDto BeginPoint = points.get(0);
							// This sets objType on the model's own point, so serialising changes
							// the annotation passed in.
							BeginPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");
							buffer.append("{");
							buffer.append("\"style\"");
							buffer.append(":");
							// name() writes the enum constant, the same text
							// AnnotationLineEndStyle.valueOf expects when parsing.
							buffer.append("\"" + straightLine.getBeginEdjeType().name() + "\"");
							buffer.append(",");
							buffer.append("\"x\"");
							buffer.append(":");
							buffer.append(BeginPoint.getX());
							buffer.append(",");
							buffer.append("\"y\"");
							buffer.append(":");
							buffer.append(BeginPoint.getY());
							buffer.append(",");
							buffer.append("\"objType\"");
							buffer.append(":");
							buffer.append("\"" + BeginPoint.getObjType() + "\"");
							buffer.append("},");

							buffer.append("\"endPoint\"");
							buffer.append(":");
							PointDto endPoint;
							// With a single point the end repeats the beginning, giving a
							// zero-length line; points past index 1 are not written.
							if(points.size() > 1) {
								endPoint = points.get(1);
							}else {
								endPoint = points.get(0);
							}
							endPoint.setObjType("DOCUMENT_ANNOTATION_FIELD");
							buffer.append("{");
							buffer.append("\"style\"");
							buffer.append(":");
							buffer.append("\"" +straightLine.getEndEdjeType().name() + "\"");
							buffer.append(",");
							buffer.append("\"x\"");
							buffer.append(":");
							buffer.append(endPoint.getX());
							buffer.append(",");
							buffer.append("\"y\"");
							buffer.append(":");
							buffer.append(endPoint.getY());
							buffer.append(",");
							buffer.append("\"objType\"");
							buffer.append(":");
							buffer.append("\"" + endPoint.getObjType() + "\"");
							buffer.append("}");
						}
					}
				}
			}
		}

		// Closes the object opened at the start; for a StraightLine with no points only the shared
		// fields, line width and optional opacity come out.
		return buffer.append("}").toString();
	}

}
