/*
 * Passes values through as text: serializing uses toString, with null becoming "", and
 * deserializing returns the string unchanged.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.serialization.converter.Converter;

public class ObjectConverter implements Converter<Object> {

	@Override
	public String serialize(Object value) {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	@Override
	public Object deserialize(String data) {
		return data;
	}
}
