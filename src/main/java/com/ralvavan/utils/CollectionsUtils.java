package com.ralvavan.utils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utils class around Collections
 */
public final class CollectionsUtils {

    public static <T> List<T> collectionToList(Collection<T> sources) {
        List<T> destination = new ArrayList<T>();
        
        if (sources != null) {
            destination.addAll(sources);
        }
        
        return destination;
    }

    /**
     * Compare two collections, if both null or empty, they can be considered as equal.
     * @param <T>
     * @param destination
     * @param source
     * @return true if these collections contains the same elements, or both null or empty, false otherwise
     */
    public static <T> boolean equalsNullOrEmpty(Collection<T> destination, Collection<T> source) {
    	// Two collections count as equal when each is null or empty; otherwise the collection's
    	// own equals decides, and a null destination is never equal to a non-empty source.
    	boolean res = false;
    	boolean srcEmpty = source == null || source.isEmpty();
    	boolean dstEmpty = destination == null || destination.isEmpty();
    	if (srcEmpty && dstEmpty) {
    		res = true;
    	} else {
    		res = destination != null && destination.equals(source);
    	}
    	
    	return res;
    }
    
    /**
     * Construct a new collection with all element of the first parameter that aren't in the second parameter.
     * @param <T>
     * @param a Elements of this collection will not be returned if they are in b
     * @param b
     * @return new collection with no elements of b
     */
    public static <T> Collection<T> exclude(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<T>();
        
        // Throws NullPointerException if a or b is null; duplicates in a are kept, and the cost is
        // size(a) times the cost of b.contains.
        for (T t : a) {
            if (!b.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }
    
    /**
     * filter predicate
     */
    public interface Predicate<T> { boolean apply(T type); }
    
    /**
     * Retrieves items that match the test on Predicate.
     * @param <T>
     * @param collection : the source collection of items
     * @param predicate : the test of your choice
     * @return the new collection only contains items that return true on the test
     */
    public static <T> Collection<T> filter(Collection<T> collection, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        // A null collection yields an empty result; the predicate must not be null.
        if (collection != null) {
            for (T element: collection) {
                if (predicate.apply(element)) {
                    result.add(element);
                }
            }
        }
        return result;
    }
    
    /**
     * Retrieve an item within a collection
     * @param collection : the source collection of items
     * @param predicate : the test of your choice
     * @param <T>
     * @return an item from the collection that returns true on the test, or null if none does
     */
    public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
        // Returns the first match in iteration order; a null collection throws, and a null element
        // that matches is indistinguishable from no match.
        for (T t : collection) {
            if (predicate.apply(t))
                return t;
        }
        return null;
    }
    
    /**
     * Returns a new collection containing the common elements (intersection) from sources.
     * @param destination First collection
     * @param source Second collection
     * @param <T>
     * @return The intersection of a collection
     */
    public static <T> Collection<T> intersection(Collection<T> destination, Collection<T> source) {
        
        Collection<T> result = new ArrayList<T>();
        
        // Keeps destination's order and its duplicates; neither argument may be null.
        for (T t : destination) {
            if (source.contains(t))
                result.add(t);
        }
        
        return result;
    }
    
    public static boolean optBooleanFromMap(Map<String, Object> map, String key, boolean defaultValue) {
        // Any non-null value is read via toString, so both Boolean true and the string "TRUE"
        // work; anything other than "true", ignoring case, gives false, never the default.
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null) {
            return Boolean.parseBoolean(map.get(key).toString());
        }
        
        return defaultValue;
    }
    
    public static float optFloatFromMap(Map<String, Object> map, String key, float defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null) {
            try {
                // Unparsable text falls back to the default rather than throwing.
                return Float.parseFloat(map.get(key).toString());
            } catch (NumberFormatException e) {
                //Do nothing
            }
        }
        
        return defaultValue;
    }
    
    public static HashMap<String, Object> optHashMapFromMap(Map<String, Object> map, String key, HashMap<String, Object> defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null 
                && map.get(key) instanceof HashMap<?, ?>) {
            // Only a HashMap instance matches; other Map implementations return the default.
            return (HashMap<String, Object>) map.get(key);
        }
        
        return defaultValue;
    }
    
    public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, Object> map, String key, List<HashMap<String, Object>> defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null 
                && map.get(key) instanceof List<?>) {
            // Only the List type is checked; element types are unchecked, so a wrong element type
            // fails later at the point of use.
            return (List<HashMap<String, Object>>) map.get(key);
        }
        
        return defaultValue;
    }
    
    public static int optIntFromMap(Map<String, Object> map, String key, int defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null) {
            try {
                return Integer.parseInt(map.get(key).toString());
            } catch (NumberFormatException e) {
                //Do nothing
            }
        }
        
        return defaultValue;
    }
    
    public static List<Object> optListFromMap(Map<String, Object> map, String key, List<Object> defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null 
                && map.get(key) instanceof List<?>) {
            return (List<Object>) map.get(key);
        }
        
        return defaultValue;
    }
    
    public static long optLongFromMap(Map<String, Object> map, String key, long defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null) {
            try {
                return Long.parseLong(map.get(key).toString());
            } catch (NumberFormatException e) {
                //Do nothing
            }
        }
        
        return defaultValue;
    }
    
    public static List<Map<String, Object>> optMapListFromMap(Map<String, Object> map, String key, List<Map<String, Object>> defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null 
                && map.get(key) instanceof List<?>) {
            return (List<Map<String, Object>>) map.get(key);
        }
        
        return defaultValue;
    }
    
    public static String optStringFromMap(Map<String, Object> map, String key, String defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null) {
            return map.get(key).toString();
        }
        return defaultValue;
    }

    public static List<String> optStringListFromMap(Map<String, Object> map, String key, List<String> defaultValue) {
        if ((map != null) && (map.containsKey(key)) && map.get(key) != null 
                && map.get(key) instanceof List<?>) {
            return (List<String>) map.get(key);
        }
        
        return defaultValue;
    }
    
    public static <V, K> Map<V, K> reverseMap(Map<K, V> map) {
        // Keeps source iteration order; when several keys share a value, the last one iterated
        // wins.
        Map<V, K> rev = new LinkedHashMap<V, K>();
        for(Map.Entry<K, V> entry: map.entrySet())
            rev.put(entry.getValue(), entry.getKey());
        return rev;
    }
    
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(Map<K, V> map) {
        List<Pair<K, V>> pairList = new ArrayList<Pair<K, V>>(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            pairList.add(new Pair<K, V>(entry.getKey(), entry.getValue()));
        }
        // Descending order by value, null values last
        Collections.sort(pairList, new Comparator<Pair<K, V>>() {
            
            @Override
            public int compare(Pair<K, V> o1, Pair<K, V> o2) {
                // Null values compare as greater than everything, so they sort to the end.
                if (o2.second == null)
                    return (o1.second == null ? 0 : 1);
                if (o1.second == null)
                    return -1;
                // Arguments are swapped to sort by descending value.
                return o2.second.compareTo(o1.second);
            }
        });
        // LinkedHashMap keeps the sorted order in the returned map.
        Map<K, V> orderedMap = new LinkedHashMap<K, V>();
        for (Pair<K, V> pair : pairList) {
            orderedMap.put(pair.first, pair.second);
        }

        return orderedMap;
    }
    
    /**
     * Private constructor
     */
    private CollectionsUtils() { }
}
