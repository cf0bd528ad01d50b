/*
 * Keeps the latest responses per URL, either as strings or as open input streams, and evicts in
 * insertion order once a shared history grows past CACHE_LIMIT. Both put methods append to the
 * same history list. Each eviction removes the oldest URL only from the map that belongs to the
 * method that triggered it.
 */
package com.garrotra.score.api.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;

public class RequestCache {
	
	private static int CACHE_LIMIT = 1;
	
	private LinkedList<String> history = new LinkedList<String>();
    private Hashtable<String, String> cache = new Hashtable<String, String>();
    private Hashtable<String, InputStream>  inputStreamCache = new Hashtable<String, InputStream>();
    
    
    public void put(String url, String data)
    {
    	history.add(url);
    	
    	// With the limit of 1, put("a") then put("b") leaves history [a, b], so "a" is polled and
    	// dropped and only "b" stays cached; putting "a" twice polls and removes "a", then stores
    	// it again.
    	if (history.size() > CACHE_LIMIT)
    	{
    		String old_url = history.poll();
    		cache.remove(old_url);
    	}
    	
    	cache.put(url, data);
    }
    
    public void putStream(String url, InputStream data)
    {
    	history.add(url);
    	
    	if (history.size() > CACHE_LIMIT)
    	{
    		String old_url = history.poll();
    		// The evicted URL's stream is closed before its entry is removed; a URL with no stream
    		// entry is skipped.
    		InputStream old_data = inputStreamCache.get(old_url);
    		if (old_data != null)
    		{
    			try {
    				old_data.close();
    			} catch (IOException e) {
    				try {
    					old_data.close();
    				} catch (IOException e1) {e1.printStackTrace();}
    			}
    		}
    		inputStreamCache.remove(old_url);
    	}
    	
    	inputStreamCache.put(url, data);
    }
    
    public String getStrData(String url)
    {
    	return cache.get(url);
    }
    
    public InputStream getStreamData(String url)
    {
    	// Returns the stored stream object itself, so reading it consumes it for any later caller;
    	// null when the URL is absent.
    	return  inputStreamCache.get(url);
    }

}
