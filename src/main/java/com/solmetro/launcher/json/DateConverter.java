/*
 * Stores a Date as its epoch milliseconds in decimal text, so 1500 ms becomes "1500" and back.
 * Text that is not a number throws NumberFormatException.
 */
package com.solmetro.launcher.json;

import java.util.Date;

import com.solmetro.launcher.serialization.converter.Converter;

public class DateConverter implements Converter<Date> {

	@Override
	public Date deserialize(String data) {
		return new Date(Long.parseLong(data));
	}

	@Override
	public String serialize(Date value) {
		return Long.toString(value.getTime());
	}
}
