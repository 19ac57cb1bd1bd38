/*
 * Holds one quiz's configuration: activity id, name and description, score limits, attempt limit,
 * autosave and an on/off flag, plus the ids of its layout elements and attempt boxes and action
 * lists keyed by state name. All three collections are created empty in the constructor and then
 * only grow, or, for the action lists, are replaced per key. The activity id is the one value with
 * a fallback, filled in by its getter.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete Description to contains informations about quiz
 */
public class QuizActivityDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    protected String _activityId;
    protected String _activityName;
    protected String _activityDescription;
    protected boolean _isAutoSaved;
    protected int _maxScore;
    protected int _passScore;
    protected int _maxAttempt;
    protected List<String> _layoutElementIds;

    protected boolean _useTincan;

    /**
     * State name to its action list; one list per state.
     */
    private Map<String, List<AveActionDescription>> _aveActionDescriptions;

    private List<String> _attemptBoxesList;

    public QuizActivityDescription() {
        _layoutElementIds = new ArrayList<String>();
        _aveActionDescriptions = new HashMap<String, List<AveActionDescription>>();
        _attemptBoxesList = new ArrayList<String>();
    }

    public String getActivityId() {
        // TextUtils.isEmpty is true for both null and "", so both get a fixed placeholder id; it
        // is written back into the field, so later calls return that same value until
        // setActivityId replaces it.
        if (TextUtils.isEmpty(_activityId)) {
            _activityId = "http://undefined.activity.id";
        }

        return _activityId;
    }

    public void setMaxAttempt(int max) {
        _maxAttempt = max;
    }

    public void setMaxScore(int score) {
        _maxScore = score;
    }

    public void setPassScore(int score) {
        _passScore = score;
    }

    public void setUseTincan(boolean useTincan) {
        _useTincan = useTincan;
    }

    /**
     * Appends in call order; a box id added twice appears twice.
     */
    public void addAttemptBox(String boxId) {
        _attemptBoxesList.add(boxId);
    }

    /**
     * Keeps the caller's list by reference; a second call for the same state replaces the first
     * list.
     */
    public void putActions(String state, List<AveActionDescription> actionDescriptions) {
        _aveActionDescriptions.put(state, actionDescriptions);
    }

    public void addLayoutElementId(String layoutElementId) {
        _layoutElementIds.add(layoutElementId);
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public String getActivityName() {
        return _activityName;
    }

    public List<String> getAttemptBoxes() {
        return _attemptBoxesList;
    }

    /**
     * Returns null for a state that was never put.
     */
    public List<AveActionDescription> getActions(String state) {
        return _aveActionDescriptions.get(state);
    }

    public List<String> getLayoutElementIds() {
        return _layoutElementIds;
    }

    public int getMaxAttempt() {
        return _maxAttempt;
    }

    public int getMaxScore() {
        return _maxScore;
    }

    public int getPassScore() {
        return _passScore;
    }

    public boolean isAutoSaved() {
        return _isAutoSaved;
    }

    public boolean isUseTincan() {
        return _useTincan;
    }

    public void setActivityDescription(String activityDescription) {
        this._activityDescription = activityDescription;
    }

    public void setActivityId(String activityId) {
        this._activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this._activityName = activityName;
    }

    public void setAutoSaved(boolean autoSaved) {
        this._isAutoSaved = autoSaved;
    }



}
