/*
 * Hosts a physics maze inside a reader page and drives it from the accelerometer. loadElement must
 * run first: it builds the controller paused and not simulating, and most later methods use that
 * controller without a null check. onStart hands loadTask to a static executor shared by every
 * instance. The task builds the world, starts simulation, unpauses if visible and, for debug
 * drawing, attaches a CanvasRenderer that onDraw feeds each frame. Sensor readings, remapped to
 * the display rotation, become gravity. Named actions either reset the world or run an
 * ActionLoadTask whose result returns through onLoadFinished to enable or disable tagged bodies.
 */
package app.parallax;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.LoadingListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import actions.GenericAction;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;

import physics.PhysicsWorld;

/**
 * The tilt maze element of the reader.
 * 
 * Handles {@link PhysicsWorldDescription} descriptions.
 * 
 */
public class TiltMazeElement extends LayoutElement<PhysicsWorldDescription> implements SensorEventListener,
		LayoutElementLoadListener<Map<String, String>> {

	/**
	 * The queue of tasks to execute.
	 */
	private static BlockingQueue<Runnable> eventQueue = new LinkedBlockingQueue<>();

	/**
	 * The thread pool executor.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(),
			200L, TimeUnit.MILLISECONDS, eventQueue);

	/**
	 * A future for the loading task.
	 */
	private Future pendingTask;

	/**
	 * The tilt maze controller.
	 */
	private PhysicsLayoutController mazeController;

	/** A tilt point. */
	private PointF tiltPoint;

	/** The sensor manager. */
	private SensorManager sensorManager;

	/** The accelerometer sensor. */
	private Sensor accelerometer;

	/** The event well listener. */
	private ParallaxTouchListener eventWellListener;

	/** The rotation of the screen. */
	private int rotation;

	/** The physic shape renderer if needed. */
	private CanvasRenderer renderer;

	/**
	 * Clear the entire queue of the waiting tasks.
	 */
	public static void clearQueue() {
		// Both fields are static, so this drops the waiting load tasks of every maze element, and
		// purge removes cancelled futures still held by the pool.
		eventQueue.clear();
		executor.purge();
	}

	public TiltMazeElement(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener#onLoadFinished(
	 * actions.GenericAction, java.util.List)
	 */
	@Override
	public void onLoadFinished(GenericAction action, List<Map<String, String>> result) {

		// Only the first map in the result is read; a missing enable value leaves it false, and a
		// missing bodyName passes null as the tag.
		if (action.getName().equals("toggleBodyEnable")) {

			if (result != null && result.size() > 0) {

				Map<String, String> map = result.get(0);
				if (map != null && map.size() > 0) {
					String bodyName = null;
					boolean enable = false;

					if (map.get("bodyName") != null) {
						bodyName = map.get("bodyName");
					}

					if (map.get("enable") != null) {
						enable = Constants.parseBooleanValue(map.get("enable"));
					}

					mazeController.setTaggedBodiesEnabled(bodyName, enable);
				}

			}

		} else if (action.getName().equals("toggleBodyEnableMaze")) {

			if (result != null && result.size() > 0) {

				Map<String, String> map = result.get(0);
				if (map != null && map.size() > 0) {
					boolean enable = false;

					if (map.get("enable") != null) {
						enable = Constants.parseBooleanValue(map.get("enable"));
					}

					// This action always targets bodies tagged cursor and reads only the enable
					// value.
					mazeController.setTaggedBodiesEnabled("cursor", enable);
				}

			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#destroyElement()
	 */
	@Override
	public void destroyElement() {
		// The controller and world must exist, so this is only valid after loadElement.
		mazeController.destroy();
		mazeController.destroyWorld();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#resetState()
	 */
	@Override
	public void resetState() {

		// Resetting pauses the simulation without rebuilding the world. A background color name is
		// normalized before parsing, and Color.parseColor throws IllegalArgumentException for a
		// string it cannot read.
		mazeController.setPaused(true);

		if (this.description.getBackgroundColorName() != null) {
			setBackgroundColor(Color.parseColor(Constants.normalizeColorString(this.description.getBackgroundColorName())));
		}
	}

	public void onParentDisabled() {

		// Maze is on pause when the parent view is disabled
		pauseElement();
	}

	public void onParentEnabled() {
		onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#pauseElement()
	 */
	@Override
	public void pauseElement() {

		// Stop the running task
		if (pendingTask != null && !pendingTask.isCancelled()) {
			// cancel(true) interrupts the pool thread if the load is running. loadTask checks
			// isCancelled after createWorld, so a cancel during world creation stops it before
			// simulation starts or the state becomes Loaded.
			pendingTask.cancel(true);
		}

		mazeController.setPaused(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#loadElement()
	 */
	@Override
	public void loadElement() {

		setLoadContentState(Status.LoadState.Loading);

		// The controller is built from the description and the parent container's children; it
		// stays paused and not simulating until loadTask finishes.
		mazeController = new PhysicsLayoutController(this.description, getLayoutContainerParent().getChildrenCollection(), this);

		eventWellListener = new ParallaxTouchListener(this, mazeController);

		mazeController.setSimulating(false);
		mazeController.setPaused(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()
	 */
	@Override
	public void onStart() {

		// pendingTask is assigned before the task is handed to the executor, so loadTask sees the
		// current future when it checks it.
		FutureTask<Void> task = new FutureTask<>(loadTask, null);
		pendingTask = task;
		executor.execute(task);

		// Rotation is read, and tiltPoint is created, before the sensor listener is registered,
		// because onSensorChanged uses both on the first reading.
		updateRotation();

		tiltPoint = new PointF();

		if (description.isAccelerometerEnabled()) {
			sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

				// Loading listeners receive onLoaded only when an accelerometer exists and was
				// registered.
				DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<LoadingListener>(LoadingListener.class) {

					@Override
					public void dispatch(LoadingListener i) {
						i.onLoaded();
					}
				});
			}
		}

		if (description.isDebugDrawEnabled()) {
			// Debug drawing needs setWillNotDraw(false) so onDraw runs, and bringToFront so the
			// shapes are drawn over sibling views.
			setWillNotDraw(false);
			bringToFront();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStop()
	 */
	@Override
	public void onStop() {

		// Stopping tears the world down fully; a later onStart builds it again through loadTask.
		mazeController.resetWorld();
		mazeController.destroy();
		mazeController.destroyWorld();

		mazeController.setSimulating(false);

		// The same condition as in onStart decides whether the listener is unregistered, and here
		// loading listeners receive onLoadFailed.
		if (description.isAccelerometerEnabled() && accelerometer != null) {
			sensorManager.unregisterListener(this);
			DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<LoadingListener>(LoadingListener.class) {

				@Override
				public void dispatch(LoadingListener i) {
					i.onLoadFailed();
				}
			});
		}

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateRotation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pausing first cancels any running load task before the controller and world are
		// destroyed.
		pauseElement();
		mazeController.destroy();
		mazeController.destroyWorld();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (description.isDebugDrawEnabled() && renderer != null) {

			// The canvas is handed to the renderer on every frame because it is only valid during
			// this call; drawDebugData then calls the renderer's draw methods.
			renderer.setCanvas(canvas);
			mazeController.getWorld().drawDebugData();
		}
	}

	@Override
	public void onItemClick2(View component, GenericAction action) {
		handleAction(action);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Device axes are remapped so tilt follows the screen as currently rotated, and
			// readings are truncated toward zero. For example, at ROTATION_90 with values 3.7 and
			// -2.2 the point becomes x -2, y -3. Any other rotation value leaves the previous
			// point unchanged.
			switch (rotation) {
			case Surface.ROTATION_0:
				tiltPoint.x = -(int) event.values[0];
				tiltPoint.y = -(int) event.values[1];
				break;
			case Surface.ROTATION_180:
				tiltPoint.x = (int) event.values[0];
				tiltPoint.y = (int) event.values[1];
				break;
			case Surface.ROTATION_90:
				tiltPoint.x = (int) event.values[1];
				tiltPoint.y = -(int) event.values[0];
				break;
			case Surface.ROTATION_270:
				tiltPoint.x = -(int) event.values[1];
				tiltPoint.y = (int) event.values[0];
				break;
			}

			mazeController.setGravity(tiltPoint);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);

		// The controller is used without a null check, so this must only be reached after
		// loadElement.
		mazeController.setScale(getParentScale());

		if (description.isDebugDrawEnabled() && renderer != null) {
			// renderer is created by the load task, which applies the scale itself if scaling
			// happens before loading finishes.
			renderer.setScale(getParentScale());
			// The renderer pans by the element's origin so world shapes line up with the element's
			// position.
			renderer.translate((float) getBounds().origin.x, (float) getBounds().origin.y);
		}

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// The null check covers visibility changes before loadElement. Becoming visible only
		// unpauses once the world is ready; otherwise loadTask unpauses it when it finishes.
		if (mazeController != null) {
			if (getVisibility() != VISIBLE) {
				mazeController.setPaused(true);
			} else {
				if (mazeController.isWorldReady()) {
					mazeController.setPaused(false);
				}
			}
		}
	}

	public void handleAction(final GenericAction action) {

		if (action.getName().equals("reset")) {

			// Reset runs immediately on the caller's thread, while the toggle actions go through
			// the handler and an ActionLoadTask whose listener is this element.
			mazeController.resetWorld();

		} else if (action.getName().equals("toggleBodyEnable")) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					ActionLoadTask task = new ActionLoadTask(action);
					task.setListener(TiltMazeElement.this);
					task.execute();
				}
			});

		} else if (action.getName().equals("toggleBodyEnableMaze")) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					ActionLoadTask task = new ActionLoadTask(action);
					task.setListener(TiltMazeElement.this);
					task.execute();
				}
			});

		}

	}

	/** The loading task called in the thread pool. */
	private Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			// Create the world
			mazeController.createWorld();

			// Cancelled
			if (pendingTask.isCancelled()) {
				// A cancelled load returns here and leaves the element in the Loading state.
				return;
			}

			// unPause
			mazeController.setSimulating(true);
			// If the element is hidden now, setVisibility unpauses it later once isWorldReady is
			// true.
			if (getVisibility() == View.VISIBLE) {
				mazeController.setPaused(false);
			}

			// Create the renderer if needed
			if (description.isDebugDrawEnabled()) {
				// The renderer is built with its own new PhysicsWorld and installed as the debug
				// draw of the controller's world.
				renderer = new CanvasRenderer(new PhysicsWorld());
				renderer.setFlags(15);
				renderer.setScale(getParentScale());
				renderer.translate((float) getBounds().origin.x, (float) getBounds().origin.y);
				mazeController.getWorld().setDebugDraw(renderer);

				mazeController.setStepListener(new PhysicsLayoutController.StepListener() {

					@Override
					public void onStep() {
						// postInvalidate may be called from any thread, so each simulation step
						// schedules a redraw of the debug shapes.
						postInvalidate();
					}
				});
			}

			// Loaded is set only on the path that was not cancelled.
			setLoadContentState(Status.LoadState.Loaded);
		}
	};

	/**
	 * Update the rotation of the screen based on the current Display.
	 */
	@SuppressWarnings("deprecation")
	void updateRotation() {
		// The value is one of the Surface rotation constants that onSensorChanged switches on.
		rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
