package com.solmetro.valnoro.model;

/**
 * A workspace (room) as its info request gives it back; its callers read none of its fields.
 */
public class Room extends BaseModel {
}
