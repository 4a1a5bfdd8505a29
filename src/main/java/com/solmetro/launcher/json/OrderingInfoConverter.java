/*
 * Converts OrderingInfo to and from a JSON object with "id", "UpdateTime", "SyncMarker" and
 * "OrderedList" keys. The update time goes through the Date converter as millisecond text. Each
 * list entry is a complete OrderingItem JSON stored as a string element and handled by the
 * OrderingItem converter. Both helper converters come from the factory at construction and serve
 * both directions.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;

import com.solmetro.launcher.serialization.format.Format;
import com.solmetro.launcher.serialization.converter.Converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingInfoConverter implements Converter<OrderingInfo> {
	private final Converter<OrderingItem> itemConverter;
	private final Converter<Date> dateConverter;

	public OrderingInfoConverter()
	{
		this.itemConverter = Converter.factory.create(OrderingItem.class, Format.JSON);
		this.dateConverter = Converter.factory.create(Date.class, Format.JSON);
	}

	private JSONObject toJson(OrderingInfo orderingInfo) {
		JSONObject result = new JSONObject();
		try {
			result.put("id", orderingInfo.id);
			result.put("UpdateTime", this.dateConverter.serialize(orderingInfo.updateTime));
			result.put("SyncMarker", orderingInfo.marker);

			JSONArray orderingItems = new JSONArray();
			for (OrderingItem orderingItem : orderingInfo.order) {
				// Items become string elements, not nested objects, which matches getString on the
				// parse side.
				String finalValue = itemConverter.serialize(orderingItem);
				orderingItems.put(finalValue);
			}
			result.put("OrderedList", orderingItems);
		} catch (JSONException e) {
		}
		// JSON errors are ignored, so the result may lack the keys after the failing one.
		return result;
	}

	/**
	 * Takes the top-level object itself; no "respBody" wrapper is unwrapped here.
	 */
	private OrderingInfo parseOrderingInfo(JSONObject respBody) throws JSONException {
		JSONArray orderedListArr = respBody.getJSONArray("OrderedList");
		List<OrderingItem> orderedList = new ArrayList<>();
		String id = respBody.getString("id");

		for (int i = 0; i < orderedListArr.length(); ++i) {
			String itemStr = orderedListArr.getString(i);
			OrderingItem item = this.itemConverter.deserialize(itemStr);
			// Entries that fail to parse are dropped, so the list can be shorter than the array. A
			// missing id, UpdateTime, SyncMarker or OrderedList instead makes deserialize return
			// null.
			if (null != item) {
				orderedList.add(item);
			}
		}

		// UpdateTime text that is not a number throws NumberFormatException from the Date
		// converter, which the JSONException handler in deserialize does not catch.
		Date updateTime = this.dateConverter.deserialize(respBody.getString("UpdateTime"));
		String syncMarker = respBody.getString("SyncMarker");

		return new OrderingInfo(id, orderedList, updateTime, syncMarker);
	}

	@Override
	public OrderingInfo deserialize(String data) {
		try {
			JSONObject root = new JSONObject(data);
			return parseOrderingInfo(root);
		} catch (JSONException ex) {
			return null;
		}
	}

	@Override
	public String serialize(OrderingInfo value) {
		return toJson(value).toString();
	}
}
