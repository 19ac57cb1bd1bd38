/*
 * Takes each rollout state change and copies each assignment's five fields, in order, into a
 * RolloutAssignment. It then passes the whole list to UserMetadata and logs a debug line.
 */
package app.core

import metadata.RolloutAssignment
import metadata.UserMetadata
import rollouts.RolloutsState
import rollouts.RolloutsStateSubscriber

class RolloutsStateListener(private val userMetadata: UserMetadata) : RolloutsStateSubscriber {

    override fun onRolloutsStateChanged(rolloutsState: RolloutsState) {
        val rollouts = rolloutsState.rolloutAssignments.map {
            RolloutAssignment.create(
                it.rolloutId,
                it.parameterKey,
                it.parameterValue,
                it.variantId,
                it.templateVersion
            )
        }

        userMetadata.updateRolloutsState(rollouts)

        Logger.getLogger().debug("Updated Crashlytics Rollout State")
    }

}
