/*
 * A JSON envelope holding a total count and a list of BaseJson items whose concrete classes are
 * recorded in an "@class" property, so Jackson can rebuild mixed item types. Equality compares
 * only the item lists, ignoring total and order. Items are grouped under the first key getter
 * found (getGuid, then getId, then getUuid) and matched within each group, and lists whose items
 * have no such getter are compared position by position.
 */
package com.valnoro.api.sdk.common;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solmetro.valnoro.WDLog;
import com.valnoro.connectors.common.BaseJson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemListJson extends BaseJson {

	/**
	 * Stored as given; nothing keeps it equal to items.size(), and equals ignores it.
	 */
	private int total;

	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
	private List<? extends BaseJson> items;
	
	public ItemListJson(){}
	
	public ItemListJson(int total, List<? extends BaseJson> items) {
		super();
		this.total = total;
		this.items = items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<? extends BaseJson> getItems() {
		return items;
	}

	public void setItems(List<? extends BaseJson> items) {
		this.items = items;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ItemListJson)) {
			return false;
		}
		ItemListJson jsonObject=(ItemListJson)obj;
		if(getItems()==null&&jsonObject.getItems()==null) {
			return true;
		}
		if(getItems()==null||jsonObject.getItems()==null) {
			return false;
		}
		if(getItems().size()!=jsonObject.getItems().size()) {
			return false;
		}
		if(getItems().isEmpty()&&jsonObject.getItems().isEmpty()) {
			return true;
		}
		
		// The key getter is chosen from the first item's class only.
		Method anyKeyMethod=getAnyKeyMethod(getItems().iterator().next());
		// if there is no Guid/Id/Uuid method, compare the items in order
		if (anyKeyMethod == null) {
			Iterator<? extends BaseJson> mine=getItems().iterator();
			Iterator<? extends BaseJson> other=jsonObject.getItems().iterator();
			while(mine.hasNext()) {
				if(!mine.next().equals(other.next())) {
					return false;
				}
			}
			return true;
		}

		// Items are grouped into lists per key so that duplicates are kept. For example, two items
		// with guid "a" on one side must match two with "a" on the other.
		Map<Object, List<BaseJson>> myMap = new HashMap<>();
		BaseJson mine = null;
		Iterator<? extends BaseJson> iteratorMine = getItems().iterator();
		while (iteratorMine.hasNext()) {
			mine = iteratorMine.next();
			try {
				// If a later item's class lacks a key getter, the lookup returns null and invoke
				// throws. The error is logged and that item is left out of the map.
				Object key = getAnyKeyMethod(mine).invoke(mine);
				myMap.computeIfAbsent(key, k -> new ArrayList<BaseJson>()).add(mine);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		Map<Object, List<BaseJson>> theirMap = new HashMap<>();
		BaseJson theirs = null;
		Iterator<? extends BaseJson> iteratorTheirs = jsonObject.getItems().iterator();
		while (iteratorTheirs.hasNext()) {
			theirs = iteratorTheirs.next();
			try {
				Object key = getAnyKeyMethod(theirs).invoke(theirs);
				theirMap.computeIfAbsent(key, k -> new ArrayList<BaseJson>()).add(theirs);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		// Only this side's keys are walked. Equal list sizes were checked earlier, yet items
		// dropped from either map on an exception are not counted here.
		for(Object id: myMap.keySet()) {		
			List<BaseJson> theirList = theirMap.get(id);
			if(theirList == null) {
				return false;
			}
			// A copy is consumed with remove, so each of their items can match at most one of
			// ours. For example, ours [x, x] against theirs [x, y] under one key fails on the
			// second x.
			List<BaseJson> remaining = new ArrayList<>(theirList);
			for(BaseJson item: myMap.get(id)) {
				if(!remaining.remove(item)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Getter names are tried in fixed priority, guid before id before uuid, and null means none
	 * exists.
	 */
	public Method getAnyKeyMethod(BaseJson baseJson) {
		Method getKeyMethod = returnMethodIfExists("getGuid", baseJson.getClass());
		if (getKeyMethod == null) {
			getKeyMethod = returnMethodIfExists("getId", baseJson.getClass());
		}
		if (getKeyMethod == null) {
			getKeyMethod = returnMethodIfExists("getUuid", baseJson.getClass());
		}
		return getKeyMethod;
	}

	/**
	 * Class.getMethod finds only public no-argument methods, including inherited ones.
	 * NoSuchMethodException yields null silently, while other reflection errors are logged and
	 * also yield null.
	 */
	private Method returnMethodIfExists(String methodName, Class<? extends BaseJson> cls) {
		Method method = null;
		try {
			method = cls.getMethod(methodName);
			if (method != null) {
				return cls.getMethod(methodName);
			}
		} catch (NoSuchMethodException e) {
			// consuming to continue regardless
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
		return null;
	}
}
