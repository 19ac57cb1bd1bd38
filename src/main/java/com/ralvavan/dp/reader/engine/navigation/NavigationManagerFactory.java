/*
 * Lazily created, process-wide cache that turns a class name into an INavigationManager by
 * reflection and reuses that instance on later lookups with the same name. getInstance creates the
 * single factory on first call. reset empties the cache but keeps the factory, so the next lookup
 * builds a fresh manager.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.util.Log;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.HashMap;
import java.util.Map;

public class NavigationManagerFactory 
{
	
	private static NavigationManagerFactory		s_instance = null;
	
	private Map<String, INavigationManager>		managers = null;
	
	public static NavigationManagerFactory getInstance()
	{
		if (s_instance == null)
			s_instance = new NavigationManagerFactory();
		
		return s_instance;
	}

	public static void reset()
	{
		if (s_instance != null)
			s_instance.clearManagers();
	}

    private NavigationManagerFactory()
    {
        managers = new HashMap<String, INavigationManager>();
    }

    /**
     * Returns the cached navigation manager for the given class name,
     * creating and caching it on first use.
     */
    public INavigationManager getNavigationManager(String className)
    {
        if (className == null)
            return null;
        
        INavigationManager navigationManager = managers.get(className);  
        if (navigationManager != null)
        {
            return navigationManager;
        }

        try
        {
            Class<?> check = Class.forName(className);
            // Checking the type needs an instance, so one instance is built for the check and a
            // second one is the object cached and returned.
            if (check.newInstance() instanceof INavigationManager)
            {
            	navigationManager = (INavigationManager) check.newInstance();
            	managers.put(className, navigationManager);
            }
            else
            {
                Log.e("NavigationManagerFactory", "Invalid className : not an INavigationManager");                
            }
        }
        catch(Exception e)
        {
            // Any reflection failure, such as an unknown class or one without an accessible
            // no-argument constructor, is logged and leaves the result null. Nothing is cached, so
            // a later call tries again.
            e.printStackTrace();
            Log.e("NavigationManagerFactory", e.toString());  
        }
        return navigationManager;
    }

    private void clearManagers()
    {
        managers.clear();
    }	
}
