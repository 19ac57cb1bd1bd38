package app.presentation.callbacks;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Each callback carries the failed data together with the ConnectionError that describes the
 * failure.
 */
public interface EntityLoadListener {

    /**
     * Delivers a single entity with its connection error.
     * @param stitch Entity
     * @param error Error
     */
    void onEntityError(Stitch stitch, ConnectionError error);

    /**
     * Delivers an entity collection with its connection error.
     * @param entities Entity collection
     * @param error Error
     */
    void onEntitiesError(List<Stitch> entities, ConnectionError error);
}
