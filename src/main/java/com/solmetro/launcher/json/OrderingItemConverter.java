/*
 * Maps an ordering tree to JSON. Each item has a "Type" naming an OrderingItem.Type constant.
 * Groups carry a "Name" and their children under "OrderedList"; applications carry an "App ID"
 * plus section and favorite flags as 1 or 0. parseItem and toJson recurse through children, so a
 * whole tree travels as one object.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.models.OrderingItem.Type;

import com.solmetro.launcher.serialization.converter.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingItemConverter implements Converter<OrderingItem> {

	private OrderingItem parseApplication(JSONObject object) throws JSONException {
		// ISASection is required and is true only when it equals 1; IS_FAVORITE is optional, and
		// absent means false.
		Boolean isSection = object.getInt("ISASection") == 1;
		Boolean isFavorite = object.optInt("IS_FAVORITE") == 1;
		String appId = object.getString("App ID");
		// Applications get a null name and an empty child list.
		return new OrderingItem(Type.Application, null, isSection, appId,
				Collections.<OrderingItem>emptyList(), isFavorite);
	}

	private OrderingItem parseGroup(JSONObject object) throws JSONException {
		String name = object.getString("Name");
		List<OrderingItem> items = new ArrayList<OrderingItem>();
		// A group without "OrderedList" gets an empty child list. Each child goes through
		// parseItem, so groups can nest.
		if (object.has("OrderedList")) {
			JSONArray ordered = object.getJSONArray("OrderedList");
			for (int i = 0; i < ordered.length(); ++i) {
				JSONObject itemObj = ordered.getJSONObject(i);
				items.add(this.parseItem(itemObj));
			}
		}
		// A group's section flag is always false, and the five-argument constructor is given no
		// favorite flag.
		return new OrderingItem(Type.Group, name, false, null, items);
	}

	@Override
	public OrderingItem deserialize(final String data) {
		try {
			JSONObject object = new JSONObject(data);
			return parseItem(object);
		} catch (JSONException e) {
			return null;
		}
	}

	private OrderingItem parseItem(JSONObject object) throws JSONException {
		OrderingItem item;
		// Any Type other than Group is parsed as an application. A name with no matching constant
		// makes valueOf throw IllegalArgumentException, which deserialize does not catch.
		Type type = Type.valueOf(object.getString("Type"));
		if (type == Type.Group) {
			item = this.parseGroup(object);
		} else {
			item = this.parseApplication(object);
		}
		return item;
	}

	private JSONObject toJson(OrderingItem orderingItem) {
		JSONObject result = new JSONObject();
		try {
			result.put("Type", orderingItem.type.toString());
			// org.json put removes keys whose value is null, so applications omit "Name" and
			// groups omit "App ID".
			result.put("Name", orderingItem.name);
			result.put("App ID", orderingItem.appId);
			result.put("ISASection", orderingItem.isSection ? 1 : 0);
			result.put("IS_FAVORITE", orderingItem.isFavorite ? 1 : 0);

			// "OrderedList" is written only for items with children, which matches the has check
			// in parseGroup.
			if (orderingItem.childs.size() > 0) {
				JSONArray childs = new JSONArray();
				for (OrderingItem child : orderingItem.childs) {
					childs.put(this.toJson(child));
				}
				result.put("OrderedList", childs);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	public String serialize(OrderingItem value) {
		return toJson(value).toString();
	}
}
