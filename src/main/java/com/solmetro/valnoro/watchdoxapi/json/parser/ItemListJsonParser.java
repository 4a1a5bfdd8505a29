/*
 * Parses a JSON object whose "items" array lists entries carrying a guid and an annotating user's
 * address into an ItemList, returning null for null input.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.Items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListJsonParser {

    public static ItemList parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        ItemList itemList = new ItemList();
        JSONObject jo = new JSONObject(jsonData);

        // Without an "items" key setItems is never called, so the list stays at ItemList's default
        // instead of becoming empty.
        if (jo.has("items")) {
            itemList.setItems(parseItems(jo.getJSONArray("items")));
        }

        return itemList;
    }

    private static List<Items> parseItems(JSONArray ja) throws JSONException {

        List<Items> itemsList = new ArrayList<Items>();
        int itemsSize = ja.length();

        // Array order is kept; an element that is not a JSON object makes getJSONObject throw,
        // which aborts the whole parse.
        for (int i = 0; i < itemsSize; i++) {
            Items item = new Items();
            JSONObject jo = ja.getJSONObject(i);
            if (jo.has("guid")) {
                item.setGuid(jo.getString("guid"));
            }
            if (jo.has("annotatingUserAddress")) {
                item.setAnnotatingUserAddress(jo.getString("annotatingUserAddress"));
            }
            itemsList.add(item);
        }

        return itemsList;
    }

}
