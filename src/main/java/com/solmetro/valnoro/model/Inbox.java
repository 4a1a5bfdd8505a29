/*
 * Marker subtype of TopLevelItem that adds no fields or behaviour.
 */
package com.solmetro.valnoro.model;

public class Inbox extends TopLevelItem
{

}
