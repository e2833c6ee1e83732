/*
 * Keeps up to 300 key-value pairs in an access-ordered map and drops the least recently used pair
 * once a put pushes the size past that limit; every method is synchronized on the instance, so
 * threads share one consistent map.
 */
package gr.pelviren.apps.android.cydatix.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Basic LRU Cache to hold Entities. 
 */
public class EntitiesCache <K, V>  {
    private static final int CACHE_MAX_SIZE = 300;
    private LinkedHashMap<K, V> cache = new LinkedHashMap<K, V>(CACHE_MAX_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Runs after each insertion, so the 301st entry evicts the eldest and the size stays
            // at 300.
            return size() > CACHE_MAX_SIZE;
        }
    };
    
    public synchronized V get(K key) {
        return cache.get(key);
    }
    
    public synchronized void put(K key, V value) {
        cache.put(key, value);
    }
    
    public synchronized int usedEntries(){
        return cache.size();
    }
    
    public synchronized Collection<Map.Entry<K, V>> getAll() {
        return new ArrayList<Map.Entry<K, V>>(cache.entrySet());
    }
    
    public synchronized void clearCache(){
        if(cache != null && cache.size() > 0){
            cache.clear();
        }
    }
}
