/*
 * Converts entities to models one at a time; the list overload keeps input order, returns an empty
 * list for a null list and drops null results.
 */
package com.ralvavan.stitch.api.entity.mapper

internal interface EntityMapper<in Entity, out Model> {
    fun transform(entity: Entity): Model

    fun transform(entityList: List<Entity>?): List<Model> {
        return mutableListOf<Model>().apply {
            entityList?.forEach { entity: Entity ->
                transform(entity)?.let { model: Model -> add(model) }
            }
        }
    }
}
