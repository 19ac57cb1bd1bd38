/*
 * Pairs a runnable with its repeat interval for a PhysicsScheduler, filling the inherited fields
 * that the scheduler loop reads.
 */
package app.parallax;

import app.parallax.PhysicsLayoutController.PhysicsScheduler;
import app.parallax.PhysicsLayoutController.PhysicsScheduler.ScheduledTask;

class RepeatingTask extends ScheduledTask
{
	final PhysicsScheduler owner;
	final long interval;
	final Runnable runnable;

	RepeatingTask( PhysicsScheduler owner, long every, Runnable task )
	{
		// Required because ScheduledTask is an inner class that needs an enclosing scheduler
		// instance.
		owner.super();
		this.owner = owner;
		this.interval = every;
		this.runnable = task; 
		
		this.intervalMs = every;
		this.task = task;
	}
}
