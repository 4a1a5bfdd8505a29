package com.solmetro.valnoro.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Class to be extended by event listeners.
 */
public abstract class AbstractValnoRoEventListener extends BroadcastReceiver {
        
        /**
         * This is reached both through system broadcasts and through direct calls from
         * ValnoRoEventManager.notifyEvent. Intents with another action are ignored, as are codes
         * of 0 or less. A missing code reads as 0 and is also ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                
                if (ValnoRoEventManager.VALNORO_EVENT_ACTION.equals(intent.getAction())) {
                    
                    int eventCode = intent.getIntExtra(ValnoRoEventManager.VALNORO_EVENT_CODE,0);
                    
                    if (eventCode > 0){
                        
                        // The bundle carries every extra, including the event code itself.
                        onValnoRoEventOccurred(eventCode, intent.getExtras());
                    }
                }
            }
   }      

        /**
         * Method to be implemented by the extending listeners.
         * @param eventCode - The ValnoRo application event code
         * @param bundle - If there are details passed on event like messages etc. all data is passed via bundle. Can be null or empty.
         */
        public abstract void onValnoRoEventOccurred(int eventCode, Bundle bundle);
    }
