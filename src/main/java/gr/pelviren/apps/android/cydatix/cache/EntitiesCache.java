package gr.pelviren.apps.android.cydatix.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Basic LRU Cache to hold Entities. 
 */
public class EntitiesCache <String, Entity>  {
    private static final int CACHE_MAX_SIZE = 300;
    /**
     * Access order (third argument true) makes get() move an entry to the end, so the eldest entry
     * is always the least recently used.
     */
    private LinkedHashMap<String, Entity> cache = new LinkedHashMap<String, Entity>(CACHE_MAX_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entity> eldest) {
            // Evicts the least recently used entry as soon as a put brings the size to 301.
            return size() > CACHE_MAX_SIZE;
        }
    };
    
    public synchronized Entity get(String key) {
        return cache.get(key);
    }
    
    public synchronized void put(String key, Entity value) {
        cache.put(key, value);
    }
    
    public synchronized int usedEntries(){
        return cache.size();
    }
    
    public synchronized Collection<Map.Entry<String, Entity>> getAll() {
        // Returns a copy of the entry list, so callers can iterate outside the lock.
        return new ArrayList<Map.Entry<String, Entity>>(cache.entrySet());
    }
    
    public synchronized void clearCache(){
        if(cache != null && cache.size() > 0){
            cache.clear();
        }
    }
}
