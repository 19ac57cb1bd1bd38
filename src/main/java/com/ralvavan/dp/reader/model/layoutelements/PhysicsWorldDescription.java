package com.ralvavan.dp.reader.model.layoutelements;

import app.physics.ItemInfo;
import app.physics.PhysicsBody;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a physics world: bodies, collision items, gravity and per-item actions keyed by
 * ItemInfo.
 */
public class PhysicsWorldDescription extends KeyedActionDescription<ItemInfo> {

    /**
     * Shape of a physics body
     */
    public enum BodyShape {

        CIRCLE(1),

        SQUARE(2);

        private int _value;

        BodyShape(int value) {
            this._value = value;
        }

        /**
         * Only 2 maps to SQUARE; every other value, including unknown ones, falls back to CIRCLE.
         */
        public static BodyShape fromValue(int value) {
            switch (value) {
                case 2:
                    return SQUARE;

                default:
                    return CIRCLE;
            }
        }
    }



    private static final long serialVersionUID = 5508007353944827938L;

    private List<PhysicsBody> _bodyList = new ArrayList<PhysicsBody>();

    private boolean _accelerometer;

    private float _gravity;

    private String _backGroundColor;

    private String _idWorld;

    private boolean _isDebugActivated;

    private boolean _isDragNDrop;

    private boolean _isMaze = false;

    /**
     * Per-item actions are kept in this separate keyed description, not in the inherited one that
     * this class extends.
     */
    private KeyedActionDescription<ItemInfo> _action = new KeyedActionDescription<ItemInfo>();

    private List<ItemInfo> _collisionList = new ArrayList<ItemInfo>();

    /**
     * Default used unless setStartBounceSize overrides it.
     */
    private float _startBounceSize = 0.7f;

    private boolean _bordered;

    private float _restitution;



    public void setBackgroundColorName(String backgroundColor) {
        _backGroundColor = backgroundColor;
    }

    public void setDebugActivated(boolean isActivated) {
        _isDebugActivated = isActivated;
    }

    public void setGravity(float gravity) {
        _gravity = gravity;
    }

    public void setIdWorld(String id) {
        _idWorld = id;
    }

    public void setDragNDrop(boolean isDragNDrop) {
        this._isDragNDrop = isDragNDrop;
    }

    public void setMaze(boolean isMaze) {
        this._isMaze = isMaze;
    }

    public void setStartBounceSize(float size) {
        this._startBounceSize = size;
    }

    /**
     * Stores the actions under the given item through putActions on the separate keyed
     * description.
     */
    public void addAction(ItemInfo itemInfo, List<AveActionDescription> action) {
        _action.putActions(itemInfo, action);
    }

    public void addBody(PhysicsBody body) {
        this._bodyList.add(body);
    }

    public void addCollision(ItemInfo itemInfo) {
        this._collisionList.add(itemInfo);
    }

    public boolean isAccelerometer() {
        return _accelerometer;
    }

    public KeyedActionDescription<ItemInfo> getAction() {
        return _action;
    }

    public String getBackgroundColorName() {
        return _backGroundColor;
    }

    public List<PhysicsBody> getBodies() {
        return _bodyList;
    }

    public List<ItemInfo> getCollisionList() {
        return _collisionList;
    }

    public float getGravity() {
        return _gravity;
    }

    public String getIdWorld() {
        return _idWorld;
    }

    public float getStartBounceSize() {
        return _startBounceSize;
    }

    public boolean isDebugActivated() {
        return _isDebugActivated;
    }

    public boolean isDragNDrop() {
        return _isDragNDrop;
    }

    public boolean isMaze() {
        return _isMaze;
    }

    public void setAccelerometer(boolean accelerometer) {
        this._accelerometer = accelerometer;
    }

    /* The names that the physics element (app/parallax) reads, and the world tags' flags
     * (mazePhysics, simpleMaze2). */

    public String getWorldElementId() {
        return _idWorld;
    }

    public boolean isDebugDrawEnabled() {
        return _isDebugActivated;
    }

    public boolean isAccelerometerEnabled() {
        return _accelerometer;
    }

    /** The accelerometer's tilt is the world's gravity. */
    public boolean hasGravity() {
        return _accelerometer;
    }

    public float getGravityMagnitude() {
        return _gravity;
    }

    /** Scale that an active body's pulse starts from (1: no pulse). */
    public float getPulseScale() {
        return _startBounceSize;
    }

    /** A maze (mazePhysics) is enabled as such. */
    public void setEnabled(boolean maze) {
        setMaze(maze);
    }

    /** A drag-and-drop board (simpleMaze2) has no physical collisions: its zones only sense the cursor. */
    public void setCollisionsEnabled(boolean collisions) {
        setDragNDrop(!collisions);
    }

    public void setBordered(boolean bordered) {
        this._bordered = bordered;
    }

    /** The board's own restitution (simpleMaze2 sets 0); the pulse scale stays the start bounce size. */
    public void setRestitution(float restitution) {
        this._restitution = restitution;
    }

    /** Drag-and-drop: inactive bodies stay on their elements, active ones pulse while simulated. */
    public boolean isInteractive() {
        return _isDragNDrop;
    }

    /** Mazes and drag-and-drop boards keep the engine's collision filter; other worlds take each body's bits. */
    public boolean usesFilterDefaults() {
        return _isMaze || _isDragNDrop;
    }

    public List<ItemInfo> getItems() {
        return _collisionList;
    }

    public KeyedActionDescription<ItemInfo> getKeyedActions() {
        return _action;
    }

}
