/*
 * Keeps one ContentLoader per key, builds each loader's image URL list through a shared
 * TextBlockBuilder, and drives a PageBuilder that scrolls a ScrollView. register fills the cache,
 * selectTokens publishes one loader's list to ScreenLayout.cacheList and loads the controller, and
 * startRefresh or animate then move the page. A worker thread and callers share running,
 * controller and view, so clear should not run while a worker is still looping.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ScrollController
{	
	
	public Hashtable cache;
	
	public ScrollView view;
	public PageBuilder controller;

	public boolean running = false;
	public TextBlockBuilder store;
	public Thread worker;
	
    public final Vector getImageUrls(String key)
    {	    	
    	Vector vector = null;
    	// Returns null when no loader has been registered, since the cache is then null or empty.
    	if (cache != null && cache.size() > 0) {
    		vector = (((ContentLoader)cache.get(key)).getImageUrls());
    	}
    		
		return vector;
		
    }
	
    public final void clear()
    {	    	    	
    	if (cache != null && cache.size() > 0) 
    		cache.clear();
    	cache = null;
    	
    	if (store != null) 
    		store.clear();
    	
		store = null;
		
		view = null;     
		controller = null;
    }
    
    public final PageBuilder getController() {
    	if (controller == null)
    		return null;
    	else return controller;
    }
    
public final synchronized void register(Vector vector, String key, ContentLoader loader) {

    if (cache == null)
    	cache = new Hashtable();
    
    // A key already in the cache is ignored, so the first loader registered under it is kept and
    // no new build runs.
    if (cache.get(key) == null) {
		if (store == null)
			store = new TextBlockBuilder();
	   	store.build(vector, true);
	   	
	   	loader.imageUrls = store.elements;
    	cache.put(key, loader);	   	
    }
}
    
    public final synchronized void selectTokens(String key) {
    	// The key must have been registered first, because the loader's imageUrls are read at
    	// once.
    	ContentLoader load = (ContentLoader)cache.get(key);
    	ScreenLayout.cacheList = load.imageUrls;
    	if (ScreenLayout.cacheList != null) {
    		System.out.println(ScreenLayout.cacheList.size());
    	}
    	else
    		System.out.println("ScrollConfig.tokens is null!");
    	
    	// The PageBuilder is created once and reused, and load runs again on every selection.
    	if (controller == null)
	    	controller = new PageBuilder();
    	
    	controller.load();
    }
    
    /**
     * If a worker is already running, the flag is cleared and the old loop is joined before a new
     * worker starts, so the two loops never overlap.
     */
    public final void startRefresh() {
    	if (running) {
    		// Let the running worker stop before starting a new one
    		running = false;

    		try {
    			worker.join();

    			running = true;    		    		    		
    			worker = new Thread() {
    				public void run() { 
    					// The flag is read on each pass, so stopRefresh ends this loop only after
    					// the current sleep.
    					while (running) {
    						view.repaint();

    						try {

    							// scrollBy returning false stops the loop without waiting for the
    							// flag.
    							if (controller.scrollBy(ScreenLayout.scrollDown, ScreenLayout.stepsPerTick))    						
    								Thread.sleep(ScreenLayout.scrollDelay);
    							else
    								break;

    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    					}
    					// One last repaint after the loop draws the final scroll position.
    					view.repaint();
    				}
    			};

    			worker.start();         
    		} catch (InterruptedException e1) {}
    	}
    	else   {
    		running = true;    		    		    		
    		worker = new Thread() {
    			public void run() { 
    				while (running) {
    					view.repaint();

    					try {

    						if (controller.scrollBy(ScreenLayout.scrollDown, ScreenLayout.stepsPerTick)) {
    							Thread.sleep(ScreenLayout.scrollDelay);
    						}
    						else {
    							break;
    						}

    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    				view.repaint();
    			}      
    		};
    		worker.start();         
    		
    	}   	

    } 

    public final void stopRefresh() {    	
    	// Only clears the flag and does not join, so the worker may still be running when this
    	// returns.
    	running = false;
    }

    public final synchronized void animate(boolean dir, int times)
    {

    	// Runs on the caller's thread, one step and one repaint per pass, so times of zero or less
    	// does nothing.
    	for (int it=0; it<times; it++) 
    	{        	 
    		controller.scrollBy(dir, 1);
    		view.repaint();
    	} 

    }
    
}
