/*
 * Converts between JSON text and model objects. getObjectFromJsonData creates a throwaway instance
 * of the target class only to test its type, and sends recognised model types to their
 * hand-written org.json parsers. When no parser matches or parsing throws JSONException, it falls
 * back to a Jackson ObjectMapper that ignores unknown properties. getJsonDataFromObject serializes
 * with Jackson and returns null on failure. getListOfAnnotatingUserAddress collects the annotating
 * user addresses from an annotation response into a download request object.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.model.DeviceInfo;
import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.KeysWrapper;
import com.solmetro.valnoro.model.LicenseWrapper;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.model.UserAddressesAnnotationsToDownload;
import com.solmetro.valnoro.model.UserExchangeContacts;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.watchdoxapi.json.parser.DefaultSharePermissionParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.DeviceInfoJsonParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.ItemListJsonParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.KeysWrapperJsonParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.LicenseWrapperJsonParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.ServerPropertiesJsonParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.UserExchangeContactsParser;
import com.solmetro.valnoro.watchdoxapi.json.parser.WorkspaceEntityListParser;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapper {

	@SuppressWarnings("unchecked")
	public static <T> T getObjectFromJsonData(String jsonData, Class<T> mapperClazzObject) throws JsonParseException, JsonMappingException, IOException {
		T object = null;
		try {
			// The instance serves only the instanceof checks below and is replaced by the parsed
			// result. A class without a usable no-argument constructor lands in the
			// InstantiationException or IllegalAccessException branch instead.
			object = mapperClazzObject.newInstance();
			ObjectMapper mapper;
			Boolean cisParsed = true;
			try {

				// The first matching check wins, so a class that is a subtype of more than one
				// listed type goes to the earliest parser.
				if (object instanceof KeysWrapper) {
					object = (T) KeysWrapperJsonParser.parse(jsonData);
				}else if (object instanceof LicenseWrapper) {
					object = (T) LicenseWrapperJsonParser.parse(jsonData);
				}else if (object instanceof ItemList) {
					object = (T) ItemListJsonParser.parse(jsonData);
				}else if (object instanceof DeviceInfo) {
					object = (T) DeviceInfoJsonParser.parse(jsonData);
				}else if (object instanceof WorkspaceEntityList) {
					object = (T) WorkspaceEntityListParser.parse(jsonData);
				}else if (object instanceof UserExchangeContacts) {
					object = (T)UserExchangeContactsParser.parse(jsonData);
				}else if (object instanceof PermissionsToUser) {
					object = (T) DefaultSharePermissionParser.parse(jsonData);
				}else if (object instanceof ServerProperties) {
					object = (T) ServerPropertiesJsonParser.parse(jsonData);
				} else {
					cisParsed = false;
				}
				
			}
			catch (JSONException e) {
				Log.e("Custom_parser", "error in parsing :: " + e.toString());
				WDLog.getLog().printStackTrace(e);
				// A JSONException from a custom parser does not propagate; the same text is
				// retried with Jackson below.
				cisParsed = false;
			}
			
			// Fall back to Jackson when no custom parser handled the data
			if(!cisParsed)
			{
				mapper = new ObjectMapper();
				// Turning off FAIL_ON_UNKNOWN_PROPERTIES lets responses carry fields the model
				// class does not declare; Jackson's parse and mapping errors still propagate to
				// the caller.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				object = mapper.readValue(jsonData, mapperClazzObject);
			}				
		
			
		} catch (InstantiationException ie) {
			WDLog.getLog().printStackTrace(ie);
			// Classes that cannot be instantiated reflectively skip the custom parsers and go
			// straight to Jackson with the same setting.
			object = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(jsonData, mapperClazzObject);
		} catch (IllegalAccessException ile) {
		}
		
		// Null here means the constructor could not be accessed, because that exception is caught
		// without further action.
		return object;

	}
	
	public static String getJsonDataFromObject(Object object) {
		String jsonData = null;
		ObjectMapper mapper;
		try {
			mapper = new ObjectMapper();
			StringWriter strWriter = new StringWriter();
			// Any serialization failure is logged and yields null instead of an exception.
			mapper.writeValue(strWriter, object);
			jsonData = strWriter.toString();
		} catch (Exception e) {
			Log.e("JSONMapper", "error in serializing :: " + e.toString());
			WDLog.getLog().printStackTrace(e);
		}
		
		return jsonData;

	}
	
	public static UserAddressesAnnotationsToDownload getListOfAnnotatingUserAddress(String aJsonResponse) {
		UserAddressesAnnotationsToDownload userAddressesAnnotationsToDownload = null;
		try {
			JSONObject rootObj = new JSONObject(aJsonResponse);
			List<String> listOfAnnotatingUserAddress = null;
			JSONArray jsonArray = null;
			// Without the annotationRecordJsons key the list stays null, but a request object is
			// still returned holding that null list.
			if (rootObj.has("annotationRecordJsons")) {
				jsonArray = rootObj.getJSONArray("annotationRecordJsons");
				listOfAnnotatingUserAddress = new ArrayList<String>(); 
				for(int index = 0;index < jsonArray.length() ;index++) {
				   JSONObject annotationElement = jsonArray.getJSONObject(index);
				   // An element lacking annotatingUserAddress throws JSONException, which drops
				   // the whole result and makes the method return null.
				   listOfAnnotatingUserAddress.add(annotationElement.getString("annotatingUserAddress"));
				}
			}
			userAddressesAnnotationsToDownload = new UserAddressesAnnotationsToDownload();
			userAddressesAnnotationsToDownload.setUserAddressesAnnotationsToDownload(listOfAnnotatingUserAddress);
			// The device type comes from the server-dependent API app name value.
			userAddressesAnnotationsToDownload.setDeviceType(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));
		} catch (JSONException e) {
			Log.e("JSONMapper", "error in parsing :: " + e.toString());
			WDLog.getLog().printStackTrace(e);
		}
		return userAddressesAnnotationsToDownload;
	}
		
}
