/*
 * Builds one Jackson ObjectMapper per resolver and hands it out whatever class is asked for. The
 * mapper writes indented JSON without nulls or empty arrays, with dates as text and enums by
 * toString, and it skips unknown properties when reading. Five SDK JSON types are read through
 * Util.parseLazyJson instead of normal bean binding. BaseJson keeps one static resolver, so all
 * its subclasses share this mapper.
 */
package com.valnoro.connectors.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class JacksonContextResolver{

	/**
	 * Created with each instance; getObjectMapper, getContext and getContextAndResetClassLoader
	 * all return this same object.
	 */
	private ObjectMapper defaultObjectMapper = createDefaultMapper();

	private static ObjectMapper createDefaultMapper() {
		final ObjectMapper result = new ObjectMapper();
		result.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
		// Null properties are left out, so text from writeJson has no keys for unset fields.
		result.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		result.configure(SerializationFeature.INDENT_OUTPUT, true);
		// A property is written through its getter only if it also has a setter, so a getter-only
		// value such as getJsonMap stays out.
		result.configure(MapperFeature.REQUIRE_SETTERS_FOR_GETTERS, true);
		// Jackson will not call setAccessible on members, so it uses only the members visible to
		// it.
		result.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
		result.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS,false);
		result.configure(
				SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS, true);
		// Empty arrays and collections are left out, like nulls.
		result.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
		// Enums are written by toString, the form that BaseJson matches when it reads enums back
		// from a map.
		result.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING,true);
		result.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
        // Keys with no matching property are skipped instead of failing the read.
        result.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Dates are written in this pattern, with a numeric zone offset that has no colon, such as
		// +0200.
		result.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
		SimpleModule module = new SimpleModule("wdSerializer", Version.unknownVersion());

		module.addDeserializer(DocumentJson.class, new JsonDeserializer<DocumentJson>() {
			@Override
			public DocumentJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
				// Reads the whole current JSON value as a tree, turns it back into text and lets
				// Util.parseLazyJson build the object. The other four deserializers take the same
				// steps for their own types.
				return Util.parseLazyJson(jp.readValueAsTree().toString(), DocumentJson.class);
			}
		});
		module.addDeserializer(FolderJson.class, new JsonDeserializer<FolderJson>() {
			@Override
			public FolderJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                return Util.parseLazyJson(jp.readValueAsTree().toString(), FolderJson.class);
			}
		});
		module.addDeserializer(WorkspaceInfoJson.class, new JsonDeserializer<WorkspaceInfoJson>() {
			@Override
			public WorkspaceInfoJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                return Util.parseLazyJson(jp.readValueAsTree().toString(), WorkspaceInfoJson.class);
			}
		});
		module.addDeserializer(LastDocWithActivityJson.class, new JsonDeserializer<LastDocWithActivityJson>() {
			@Override
			public LastDocWithActivityJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                return Util.parseLazyJson(jp.readValueAsTree().toString(), LastDocWithActivityJson.class);
			}
		});
		module.addDeserializer(SharedWithMeResponseJson.class, new JsonDeserializer<SharedWithMeResponseJson>() {
			@Override
			public SharedWithMeResponseJson deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                return Util.parseLazyJson(jp.readValueAsTree().toString(), SharedWithMeResponseJson.class);
			}
		});
		result.registerModule(module);

		return result;
	}

	protected ObjectMapper getObjectMapper() {
		return defaultObjectMapper;
	}

	public final ObjectMapper getContext(final Class<?> type) {
		return defaultObjectMapper;
	}

	/**
	 * Also sets the calling thread's context class loader to the loader of type, and it stays set
	 * after return; the mapper returned is the same shared instance.
	 */
	public final ObjectMapper getContextAndResetClassLoader(final Class<?> type) {
		Thread.currentThread().setContextClassLoader(type.getClassLoader());
		return defaultObjectMapper;
	}
}
