package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description object of an LETriggers.
 * A LETriggers is a LayoutElement embedding semantics of what is a Trigger. That is a boolean which can be true or false,
 * it can have a default value, it can be changed and it can be reseted.
 */
public class LETriggersDescription extends LayoutElementDescription {

    static private final long serialVersionUID = 1L;


    /**
     * The Map which associates the properties names to their values (as boolean).
     */
    private Map<String, Boolean> _triggers;

    /**
     * The default map of properties (the ones which are desired at start or restart).
     */
    private Map<String, Boolean> _triggersDefault;

    /**
     * The list of actions related to the triggers.
     */
    private List<AveActionDescription> _triggeredAction;

    /**
     * Indicates whether all the triggers are currently true.
     * This is just a way to optimize the testing of the trigger equality,
     * avoiding the entire loop when possible.
     */
    private boolean _isTriggersValueAtTrue;


    /**
     * Constructor.
     */
    public LETriggersDescription() {
        super();
        _triggers = new LinkedHashMap<String, Boolean>();
        _triggersDefault = new LinkedHashMap<String, Boolean>();
        _triggeredAction = new ArrayList<AveActionDescription>();

        _isTriggersValueAtTrue = true;
    }


    /**
     * Copies a trigger map to another.
     * @param from the source map.
     * @param to the target map - it will be cleared first.
     */
    private void copyTriggers(final Map<String, Boolean> from, Map<String, Boolean> to) {
        to.clear();
        // Copies the values one by one so the two maps never share entries; a null value would
        // throw on booleanValue.
        for (Map.Entry<String, Boolean> eachTrigger: from.entrySet())
            to.put(eachTrigger.getKey(), eachTrigger.getValue().booleanValue());
    }


    /**
     * Adds a trigger to the list of the element.
     * Once the trigger is added its default value will also be stored (overwriting the current one).
     * Also, do the cumulative AND of the trigger values.
     * @param propName the name of the property.
     * @param propValue the initial value of the trigger.
     */
    public void addTrigger(final String propName, final Boolean propValue) {
        _triggers.put(propName, propValue);
        _triggersDefault.put(propName, propValue);

        // Fast path flag: once any trigger is false it stays false here until isAllTriggered or
        // setAllTriggers recomputes it. A null propValue throws during unboxing.
        _isTriggersValueAtTrue = _isTriggersValueAtTrue && propValue;
    }


    /**
     * Checks if all triggers of the map are actually set to true.
     * @return {@code true} if all triggers are {@code true}, {@code false} otherwise.
     */
    public boolean isAllTriggered() {
        boolean isAllTriggered = true;
        for (Map.Entry<String, Boolean> eachTrigger: _triggers.entrySet())
            isAllTriggered = isAllTriggered && eachTrigger.getValue().booleanValue();

        // Refreshes the cached flag. An empty map counts as all triggered.
        _isTriggersValueAtTrue = isAllTriggered;
        return isAllTriggered;
    }


    /**
     * Serializes the triggers values to a string, the substrings being separated with '/'.
     * @return a string, containing all the triggers as string representations.
     */
    public String serializeTriggers() {
        StringBuilder serializedTriggers = new StringBuilder();
        for (Map.Entry<String, Boolean> eachTrigger: _triggers.entrySet()) {
            // Values are written in map order, for example "true/false/" with a trailing slash;
            // restoreTriggers depends on this same order.
            serializedTriggers.append(eachTrigger.getValue());
            serializedTriggers.append("/");
        }
        return serializedTriggers.toString();
    }


    /**
     * Resets all the triggers at their defaults.
     * @return {@code true} if all triggers are {@code true} afterwards, {@code false} otherwise.
     */
    public boolean resetTriggers() {
        copyTriggers(_triggersDefault, _triggers);
        return isAllTriggered();
    }


    /**
     * Restore the triggers' states from a serialized string.
     * If the triggers passed as parameter is null or empty, resets them instead.
     * @param serializedTriggers the triggers' state to set (as a  string).
     */
    public void restoreTriggers(final String serializedTriggers) {
        if ((serializedTriggers == null) || (serializedTriggers.equals("")))
            resetTriggers();
        else {
            // Values are matched to triggers by position. If the string has fewer entries, the
            // remaining triggers are dropped from the map; extra entries are ignored. Any text
            // other than "true" (ignoring case) reads as false. The cached all-true flag is
            // recomputed afterwards.
            String[] triggersToRestore = serializedTriggers.split("/");
            Iterator<Map.Entry<String, Boolean>> oldTriggersIterator = _triggers.entrySet().iterator();
            Map<String, Boolean> restoredTriggers = new LinkedHashMap<String, Boolean>();
            int i=0;
            while ((i < triggersToRestore.length) && (oldTriggersIterator.hasNext())) {
                restoredTriggers.put(oldTriggersIterator.next().getKey(), Boolean.valueOf(triggersToRestore[i]));
                i++;
            }

            _triggers = restoredTriggers;
            isAllTriggered();
        }
    }


    /**
     * Changes the trigger state.
     * If all triggers were true and the new value is also true, no check is done.
     * @param changedProperty the index of rank of the trigger that is to be set.
     * @param changedPropertyValue the value of the trigger.
     * @return {@code true} when the changed trigger makes the condition set as {@code true}, {@code false} otherwise.
     */
    public boolean setTriggerAt(final int changedProperty, final boolean changedPropertyValue) {
        // The index is the trigger's position in insertion order; an out-of-range index throws.
        ArrayList<String> triggerNames = new ArrayList<String>(_triggers.keySet());
        _triggers.put(triggerNames.get(changedProperty), changedPropertyValue);

        // Skips the full scan only when the cached flag says all were true and the new value keeps
        // them true.
        if ((changedPropertyValue) && (_isTriggersValueAtTrue))
            return true;
        else
            return isAllTriggered();
    }


    /**
     * Sets the property named {@code changedProperty} to the value {@code changedPropertyValue}.
     * @param changedProperty the name of the property which is changed.
     * @param changedPropertyValue the new value of the property.
     * @return {@code true} when the value changes the map state to all triggered else {@code false}.
     */
    public boolean setTrigger(final String changedProperty, final boolean changedPropertyValue) {
        // An unknown name is added as a new trigger, and it has no default, so resetTriggers
        // removes it.
        _triggers.put(changedProperty, changedPropertyValue);

        if ((changedPropertyValue) && (_isTriggersValueAtTrue))
            return true;
        else
            return isAllTriggered();
    }


    /**
     * Sets all triggers children to the same state.
     * @param changedPropertyValue the value for all the children triggers.
     * @return the given value.
     */
    public boolean setAllTriggers(final boolean changedPropertyValue) {
        // Rebuilding the map keeps the key order while replacing every value, and the cached flag
        // then matches exactly.
        Map<String, Boolean> newTriggerSet = new LinkedHashMap<String, Boolean>();
        for (Map.Entry<String, Boolean> eachTrigger: _triggers.entrySet())
            newTriggerSet.put(eachTrigger.getKey(), changedPropertyValue);

        _triggers = newTriggerSet;
        _isTriggersValueAtTrue = changedPropertyValue;
        return changedPropertyValue;
    }


    public List<AveActionDescription> getTriggeredActions() {
        return _triggeredAction;
    }


    public void setTriggeredActions(final List<AveActionDescription> triggeredActions) {
        _triggeredAction = triggeredActions;
    }
}
