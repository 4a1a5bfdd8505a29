package com.solmetro.valnoro.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class for managing all ValnoRo application events
 * ValnoRo-Global event receiver should be implemented via the {@link AbstractValnoRoEventListener} abstract base class
 */
public class ValnoRoEventManager {

    /**
     * Created eagerly. The private constructor makes getInstance() the only way to reach it.
     */
    private static final ValnoRoEventManager mValnoRoEventManager = new ValnoRoEventManager();
    
    /**
     * One lock guards add, remove, clear and delivery, so another thread cannot change the list
     * during delivery.
     */
    private Object mListenerNotificationLock = new Object();
    
    static final String VALNORO_EVENT_CODE = "com.solmetro.valnoro.event.eventcode";
    static final String VALNORO_EVENT_ACTION = "com.solmetro.valnoro.event.action";
    
    //List to store all available listeners at runtime
    List<AbstractValnoRoEventListener> mEventListenerList = new ArrayList<>();
    
    private ValnoRoEventManager(){
        
    }
    
    public static ValnoRoEventManager getInstance(){
        
        return mValnoRoEventManager;
    }
    
    public void addListener(AbstractValnoRoEventListener eventListener){
        
        synchronized(mListenerNotificationLock) {
            
            mEventListenerList.add(eventListener);
        }
    }
    
    public void removeListener(AbstractValnoRoEventListener eventListener){

        synchronized(mListenerNotificationLock) {
        
            mEventListenerList.remove(eventListener);
        }
    }
   
    public void notifyEvent(Context context, int eventCode, Bundle eventBundle){
        
        Intent eventIntent = new Intent();
        
        eventIntent.setAction(VALNORO_EVENT_ACTION);
        eventIntent.putExtra(VALNORO_EVENT_CODE, eventCode);
        
        if (eventBundle != null){
            // Bundle extras are added after the code. A bundle key equal to VALNORO_EVENT_CODE
            // would replace the code set above.
            eventIntent.putExtras(eventBundle);
        }
        
        // Delivery is synchronous on the caller's thread, in registration order, with the lock
        // held. No system broadcast is sent, so only registered listeners receive the event.
        synchronized(mListenerNotificationLock) {
        for (AbstractValnoRoEventListener wdEventListener : new ArrayList<>(mEventListenerList)){
            
            wdEventListener.onReceive(context, eventIntent);
            }
        }
    }
    
    public void cleanupListeners(){
        synchronized(mListenerNotificationLock) {
            mEventListenerList.clear();
        }
    }
}
