/*
 * Turns a JSON "items" array into a WorkspaceEntityList, keeping only entries that parse to a
 * non-revoked entity. An element is either a bare entity or a wrapper with "permittedEntity" and
 * optional "permissions"; wrapped ones are filtered again by a server-dependent setting that
 * decides whether non-group entities pass.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.WorkspaceEntity;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkspaceEntityListParser {

    public static WorkspaceEntityList parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        return parseWorkspaceEntities(new JSONObject(jsonData));
    }

    private static WorkspaceEntityList parseWorkspaceEntities(JSONObject jo) throws JSONException {

        List<WorkspaceEntity> entities = new ArrayList<WorkspaceEntity>();
        if (jo.has("items")) {
            JSONArray ja = jo.getJSONArray("items");
            for (int i = 0; i < ja.length(); i++) {
                WorkspaceEntity entity = parseWorkspaceEntity(ja.getJSONObject(i));
                // Null marks an entry rejected by the group filter; revocation is only ever set
                // for wrapped entries, so bare entries are never dropped here for being revoked.
                if (entity != null && entity.isAccessRevoked() == false) {
                    entities.add(entity);
                }
            }
        }
        return new WorkspaceEntityList(entities);
    }

    private static WorkspaceEntity parseWorkspaceEntity(JSONObject workspaceEntityJSON) throws JSONException {

        WorkspaceEntity entity = new WorkspaceEntity();
        boolean groupEntity = false;
        JSONObject jo;

        if (workspaceEntityJSON.has("permittedEntity")) {
            if (workspaceEntityJSON.has("permissions")) {
                JSONObject permissions = workspaceEntityJSON.getJSONObject("permissions");
                // The revoked flag is recorded before the group filter runs, and only matters if
                // the entity survives it.
                if(permissions != null  && permissions.has("revoked")) {
                    entity.setAccessRevoked(permissions.getBoolean("revoked"));
                }
            }
            jo = workspaceEntityJSON.getJSONObject("permittedEntity");
            groupEntity = true;
        } else {
            jo = workspaceEntityJSON;
        }

        if (jo == null)
            return null;

        // Looked up once for each array element rather than once per list.
        String shareADGroups = ServerDependentValues.getValue(ServerDependentValues.Value.SHARE_WITH_AD_GROUPS);

        // An entity is kept when the server setting equals "true" ignoring case, the element was
        // bare, the nested entity has no entityType, or its entityType is GROUP. Example: with the
        // setting absent, a wrapped entity typed as anything other than GROUP returns null and is
        // dropped. An entityType reaching valueOf that names no RoomEntityType constant throws
        // IllegalArgumentException.
        if( (shareADGroups!=null && "true".compareToIgnoreCase(shareADGroups)==0) ||
                groupEntity == false ||
                !jo.has("entityType") ||
                Consts.RoomEntityType.valueOf(jo.getString("entityType")) == Consts.RoomEntityType.GROUP) {

            if (jo.has("identifier")) {
                entity.setID(jo.getString("identifier"));
            }
            if (jo.has("entityType")) {
                entity.setEntityType(Consts.RoomEntityType.valueOf(jo.getString("entityType")));
            }
            if (jo.has("name")) {
                entity.setName(jo.getString("name"));
            }
            if (jo.has("address")) {
                entity.setEmail(jo.getString("address"));
            }
            return entity;
        } else {
            return null;
        }
    }

}
