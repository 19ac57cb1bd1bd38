package com.ralvavan.dp.reader.model.locations;

/**
 * A scene (a spread) of the document (type 2); the value is its id.
 */
public class SceneLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    public SceneLocation(String sceneId) {
        super(2);
        this.locationValue = sceneId;
    }

    public String getSceneId() {
        return locationValue;
    }
}
