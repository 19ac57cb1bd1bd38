/*
 * Extends the action builder with a chainable setter for a Stitch entity.
 */
package app.builder;

import com.ralvavan.stitch.presentation.entity.Stitch;

public interface StoreModelRequest extends ActionBuilder {
    StoreModelRequest setEntity(Stitch entity);
}
