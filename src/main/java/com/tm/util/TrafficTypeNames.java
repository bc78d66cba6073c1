/*
 * Maps numeric traffic type ids to display names, looking first in a fixed local table and then in
 * ExtendedTrafficTypeNames.
 */
package com.tm.util;

import java.util.HashMap;
import java.util.Map;

public abstract class TrafficTypeNames {
    /**
     * Public and mutable, so entries added elsewhere change both lookups.
     */
    public static Map  names = new HashMap();    
    
    static{
        names.put(2, "Debug Mobile Traffic");
        names.put(1, "Total Traffic");
        names.put(3, "Debug AppSum Traffic");
        names.put(4, "Debug Diff Traffic");
        names.put(-5, "Tethering Traffic");
        names.put(5, "Tethering WiFi");
        names.put(6, "System Traffic");
        names.put(7, "Tethering USB");
        names.put(10, "Tethering Bluetooth");
        names.put(11, "Tethering");        
        names.put(-4, "uninstalled");
        names.put(1019, "system.android.drm");        
        names.put(1013, "system.android.media");        
    }
    
    public static String getTrafficName(int type){
        if(names.containsKey(type)){
            return (String) names.get(type);
        }
        // For example, 11 returns Tethering from the table, while an id found in neither source
        // returns Unknown.
        String name = ExtendedTrafficTypeNames.getTrafficName(type);
        if(name == null)
            return "Unknown";
        return name;
    }
    
    public static boolean isKnownTraffic(int type){
        // Ids above 10000 are never known even if a name exists for them, though getTrafficName
        // still looks them up.
        if(type > 10000){
            return false;
        }
        if (names.containsKey(type)) {
            return true;
        }
        return ExtendedTrafficTypeNames.getNames().get(type)!=null;
        
    }
}
