/*
 * A short-lived memo of method return values, keyed by the method and its arguments, so that a
 * repeat call with equal arguments within two seconds can reuse the earlier result.
 * setRecentMethod stores a result with its time. getRecentMethod returns that result only while it
 * is younger than LAST_CALL_MAX_TIME, and drops it once it is older. Both maps are updated
 * together under the lock on recentApiCallsReturnResults. Keys come from getHashString, which
 * turns the method and each argument into text.
 */
package com.solmetro.valnoro.watchdoxapinew;

import com.solmetro.valnoro.watchdoxapi.utils.ValnoRoProfiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebMemCache {
	public static final Integer LAST_CALL_MAX_TIME = 2000; //Time in milliseconds that methods are considered equal, if called in small period.

	private Map<String, Object> recentApiCallsReturnResults = null;
	private Map<String, Long> recentApiCallsTime = null;
	/**
	 * Time of the latest setRecentMethod call; if more than GARBAGE_COLLECTOR_TIME has passed
	 * since then, the next store first empties both maps.
	 */
	private long lastCallUpdate = 0;
	private boolean dumpLog = false;

	public final Integer GARBAGE_COLLECTOR_TIME = 2000;
	
	public WebMemCache()
	{
		recentApiCallsReturnResults = new HashMap<String, Object>();
		recentApiCallsTime = new HashMap<String, Long>();
		
	}
	
	public Object getRecentMethod(Method method,Object[] objects)
	{
		if (method == null)
			return null;
		String hashString = getHashString(method, objects);
		Object obj;
		Long lastCallTime;
		long now = System.currentTimeMillis();
		synchronized (recentApiCallsReturnResults) 
		{
			obj = recentApiCallsReturnResults.get(hashString);
			lastCallTime = recentApiCallsTime.get(hashString);
		}
		
		// A stored null result cannot be told apart from a miss, so it falls through to the null
		// return.
		if (obj != null && lastCallTime != null)
		{
			// Example: an entry stored at t=1000 and read at t=2999 gives 1999, a hit; read at
			// t=3000 it gives 2000, which removes the entry.
			if (now - lastCallTime < LAST_CALL_MAX_TIME)
			{
				if (dumpLog)
				{
					ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET method:" + method.getName() + " , hash=" + hashString);
				}
				return obj;
			}
			else
			{
				synchronized (recentApiCallsReturnResults) 
				{
					if (dumpLog)
					{
						ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET  clear diff=" + (now - lastCallTime));
					}
					recentApiCallsReturnResults.remove(hashString);
					recentApiCallsTime.remove(hashString);
				}
			}
		}
		if (dumpLog)
		{
			ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET FAILED method:" + method.getName() + " , hash=" + hashString);
		}
		return null;
	}

	public void setRecentMethod(Method method,Object[] objects,Object returnValue)
	{
		
		if (method == null)
			return;
		String hashString = getHashString(method, objects);
		long now = System.currentTimeMillis();

		// Entries are not expired one by one here; the whole cache is dropped when stores are more
		// than 2000 ms apart, while entries stored in a steady stream stay until a read finds them
		// too old.
		if (now - lastCallUpdate > GARBAGE_COLLECTOR_TIME)
		{
			synchronized (recentApiCallsReturnResults) 
			{
				recentApiCallsReturnResults.clear();
				recentApiCallsTime.clear();
				if (dumpLog)
				{
					ValnoRoProfiler.logIntervalForEvent("----- RecentMethod SET  clear");
				}
			}
		}
		lastCallUpdate = now;


		synchronized (recentApiCallsReturnResults) 
		{
			recentApiCallsReturnResults.put(hashString,  returnValue);
			recentApiCallsTime.put(hashString,  now);
			if (dumpLog)
			{
				ValnoRoProfiler.logIntervalForEvent("----- RecentMethod SET  method:" + method.getName() + " , hash=" + hashString);
			}
		}
	
	}
	
	
	/**
	 * When toString returns null, the argument's Java-serialized bytes are read as text, and if
	 * serializing fails its hashCode is used. Example: arguments ("ab", null) give
	 * method-<signature>,java.lang.String:2:ab, null.
	 */
	@SuppressWarnings("resource")
	private String getHashString(Method method,Object[] objects)
	{
		// The key is the method signature plus the class and length-prefixed text of each argument,
		// so differing arguments produce different keys.
		String res = "method-" +  method.toString();
		if (objects != null)
		{
			for (Object obj : objects) {
				if (obj == null)
					res += ", null";
				else
				{
					String objectToString = obj.toString();
					if (objectToString == null) { //Object should serializable
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						try {
							ObjectOutputStream os = new ObjectOutputStream(bos);
							os.writeObject(obj);
							objectToString = bos.toString();
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					String text = objectToString==null ? String.valueOf(obj.hashCode()) : objectToString;
					res += ","+ obj.getClass().getName() + ":" + text.length() + ":" + text;
				}
			}
		}
		return res;
	}
	
}
