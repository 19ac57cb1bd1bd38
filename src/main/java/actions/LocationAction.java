/*
 * Action description for going to a location, created with TYPE_GO_TO_LOCATION, holding a location
 * string and a location type string. Both start as null and are stored as given, with no
 * validation and no link between them.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class LocationAction extends AveActionDescription {

    private String _location;

    private String _locationType;

    /**
     * Class Constructor
     */
    public LocationAction() {
        super(TYPE_GO_TO_LOCATION);
    }

    /*
     * GETTER & SETTER
     */

    public String getLocation() {
        return _location;
    }

    public String getLocationType() {
        return _locationType;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public void setLocationType(String locationType) {
        this._locationType = locationType;
    }
}
