/*
 * Holds an ordered list of integer positions appended by addPosition; getPosition reads by index
 * and throws outside 0 to size-1, and getPositions returns the live list.
 */
package com.ralvavan.dp.reader.model;

import java.util.LinkedList;
import java.util.List;

public class ScenePositions
{
    List<Integer> positions;
    
    public ScenePositions()
    {
        positions = new LinkedList<Integer>();
    }
    
    public void addPosition(Integer position)
    {
        positions.add(position);
    }
    
    public Integer getPosition(int sceneIndex)
    {
        return positions.get(sceneIndex);
    }

    public List<Integer> getPositions() {
        return positions;
    } 
}
