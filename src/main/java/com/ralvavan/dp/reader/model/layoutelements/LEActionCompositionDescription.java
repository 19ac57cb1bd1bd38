package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LEActionCompositionDescription extends WebDescription {

	static private final long serialVersionUID = 1L;

	/**
	 * Random used to pick a random composition action list
	 */
	private static Random random = new Random();

	/**
	 * This map contains all the willAppearActions contained in "actionWillAppear" tag. 
	 * The willAppearActions have to be executed when the LayoutElement is added to its layout.
 	 */
	private Map<String, List<AveActionDescription>> _willAppearActionLists;

	/**
	 * This map contains all the action lists, arranged by ID
	 * These lists have to be executed when received the "execute" message.
	 */
	private Map<String, List<AveActionDescription>> _compositionActionLists;

	/**
	 * <b>Default value:</b> false<br/>
	 * <ul>
	 * 		<li><b>false</b>: The animation of the layout element is instantaneous.</li>
	 * 		<li><b>true</b>: The animation of the layout element is animate with a fade.</li>
	 * </ul>
	 */
	private boolean _fade;

	/**
	 * Default constructor.
	 */
	public LEActionCompositionDescription() {
		super();
		
		_willAppearActionLists = new HashMap<String, List<AveActionDescription>>();
		_compositionActionLists = new HashMap<String, List<AveActionDescription>>();
		_fade = false;
	}

	/**
	 * Compose all keys of all ids for willAppear together and get the list directly.
	 */
	public List<AveActionDescription> getWillAppearActions()
    {
		// Returns null, not an empty list, when there are no willAppear lists, so callers must
		// check for null.
		if (_willAppearActionLists == null || _willAppearActionLists.size() <= 0)
			return null;
		
		List<String> actionKeys = new ArrayList<String>(_willAppearActionLists.keySet());
		
		List<AveActionDescription> allWillAppearActions = new ArrayList<AveActionDescription>();
        for (String ids : actionKeys) {
        	// Order follows HashMap key order, which is not the insertion order, so actions from
        	// different ids come out in no guaranteed sequence. A key mapped to a null list would
        	// throw here.
        	allWillAppearActions.addAll(_willAppearActionLists.get(ids));
		}
        
       
        return allWillAppearActions;
    }
	
    /**
     * Get the action list from its ID.
     * @param authorizedActionID the ID of the authorized action, or "randomAction" to pick a random list
     * @return the list of actions with the given ID. Or "null" if can't find it.
     */
    public List<AveActionDescription> getCompositionActions(String authorizedActionID) {

    	List<AveActionDescription> allAuthorizedAction = null;
    			
    	// The argument must not be null, since equals is called on it.
    	if (authorizedActionID.equals("randomAction"))
    	{
    		// With two or more lists one key is picked at random. With exactly one list the single
    		// key is used without touching the random source. With none the result stays null.
    		if (_compositionActionLists.size() > 1)
    		{
    			List<String> actionKeys = new ArrayList<String>(_compositionActionLists.keySet());
    			int index = random.nextInt(_compositionActionLists.size());
    			String randomIDAction = actionKeys.get(index);
				allAuthorizedAction = _compositionActionLists.get(randomIDAction);
    		}
    		else if (_compositionActionLists.size() > 0)
    		{
    			List<String> actionKeys = new ArrayList<String>(_compositionActionLists.keySet());
    			int index = 0;
    			String randomIDAction = actionKeys.get(index);
				allAuthorizedAction = _compositionActionLists.get(randomIDAction);
    		}    		
    	}
    	else
		{
			// Returns null when no list has this id.
			allAuthorizedAction = _compositionActionLists.get(authorizedActionID);
		}
		
		return allAuthorizedAction;    	
    }
    
    /**
     * Add a map of "willAppear" actions to this description.
     * The map will be composed of the ID of the willAppear and the associated action list 
     * @param willAppearActions The map of action lists
     */
    public void addWillAppearActions(Map<String, List<AveActionDescription>> willAppearActions)
    {
    	// Ids already present are overwritten by the new lists.
    	_willAppearActionLists.putAll(willAppearActions);
    }
    
    /**
     * Add a map of "composition" action to this description.
     * The map will be composed of the ID of the composition and the associated action list 
     * @param compositions The map of action lists
     */
    public void addCompositionActions(Map<String, List<AveActionDescription>> compositions)
    {
    	_compositionActionLists.putAll(compositions);
    }
}
