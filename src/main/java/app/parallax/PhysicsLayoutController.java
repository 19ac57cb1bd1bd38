/*
 * Runs a 2D physics simulation whose bodies mirror on-screen layout elements. createWorld turns
 * each element's pixel center into world units (times 0.02, with y negated) and adds four static
 * walls through createGround. setPaused(false) puts stepTask on a static scheduler thread shared
 * by every controller. Each step copies body positions and angles into PhysicsBody objects, then
 * posts dragTask to the handler, which writes them back to element bounds and rotation and fires
 * actions for selected items. createWorld must run before unpausing; destroy stops stepping and
 * destroyWorld frees the world.
 */
package app.parallax;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.PhysicsWorldDescription;
import com.ralvavan.utils.SafeHandler;

import app.physics.ElementStyle;
import app.physics.ItemInfo;
import app.physics.PhysicsBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledFuture;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;

import physics.Transform2D;
import org.jbox2d.common.Vec2;

import org.jbox2d.dynamics.BodyDef;
import dynamics.BodyMaterial;
import org.jbox2d.dynamics.BodyType;
import dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import dynamics.World;

public class PhysicsLayoutController
{
	/**
	 * Called at the end of every completed stepWorld, so it runs on the scheduler thread, not the
	 * handler.
	 */
	public interface StepListener { void onStep(); }
	private StepListener stepListener = null;

	public List<PhysicsBody> getBodies() { return scene.getBodies(); }

	/**
	 * Keyed by the category string of each PhysicsBody; every lookup here uses getCategory().
	 */
	private HashMap<String, LayoutElement<?>> elements;
	private PhysicsWorldDescription scene;

	private TiltMazeElement listener;
	private World world;
	private PhysicsBody draggedBody;
	private Animation pulseAnimation;
	/**
	 * dragTask and the pulse animations are posted here instead of running on the scheduler
	 * thread.
	 */
	private final Handler handler = SafeHandler.getInstance().createHandler();
	private PointF gravity;
	/**
	 * simulating and paused both gate stepTask; worldDestroyed lets destroyWorld act only once per
	 * createWorld; enabled gates freezeDraggedBody, resetDragVelocity and onDrag's velocity path.
	 */
	private boolean simulating, dragging, paused, worldReady, worldDestroyed, enabled;
	/**
	 * Multiplies the world-to-pixel conversion in dragTask; resetWorld sets it back to 1.
	 */
	private Double scale;
	private PhysicsContactListener touchController;
	
	public PhysicsContactListener getTouchController(){ return touchController;}

	/**
	 * Interval between scheduler runs, close to the fixed 1/60 s timestep used in stepWorld.
	 */
	private long stepDelayMs;
	private ScheduledFuture stepFuture = null;
	/**
	 * Static, so all controllers share one scheduler thread; shutdownScheduler stops it for all of
	 * them.
	 */
	private static PhysicsScheduler scheduler = new PhysicsScheduler();

	public PhysicsLayoutController(PhysicsWorldDescription scene,
			HashMap<String, LayoutElement<?>> items, TiltMazeElement listener)
	{
		// Starting paused means the first setPaused(false) schedules stepping. Starting with
		// worldDestroyed true makes destroyWorld do nothing before createWorld.
		this.paused = true;
		this.simulating = false;
		this.dragging = false;
		this.worldReady = false;
		this.listener = listener;
		this.elements = items;
		this.scene = scene;

		createScaleAnimation();
		this.gravity = new PointF();
		this.worldDestroyed = true;
		this.scale = 1d;
		this.enabled = false;
		// createWorld installs this as the contact listener only when the scene has items.
		this.touchController = new PhysicsContactListener(scene.getItems());
		this.stepDelayMs = 16;
	}

	// Copies the simulated bodies back onto their layout elements (50 pixels per physics unit)
	private Runnable dragTask = new Runnable() {
		public void run() {
			try {
				// There are three cases. Free dynamic bodies follow getPosition. Static or fixed
				// bodies follow getForce. In interactive scenes, inactive bodies are pulled back
				// onto their element instead of moving it.
				List<PhysicsBody> items = scene.getBodies();
				for (int i = 0; i < items.size(); i++) {
					PhysicsBody body = items.get(i);
					LayoutElement<?> item = elements.get(body.getCategory());
					if (item == null || body.getPosition() == null
							|| item.getBounds() == null)
						continue;
					if (!body.isDynamic() || body.isFixed()
							|| (scene.isInteractive() && !body.isActive())) {
						if (scene.isInteractive() && !body.isActive()) {
							// Recenters the body on its element in y-up pixels, e.g. origin
							// (100,200) and size 40x60 give (120,-230).
							PointF velocity = body.getPosition();
							velocity.set(
									(float) (item.getBounds().origin.x + item
											.getBounds().size.width / 2),
									(float) -(item.getBounds().origin.y + item
											.getBounds().size.height / 2));
							body.setPosition(velocity);
							body.setForce(velocity);
							Point cell = body.getCell();
							cell.set((int) item.getBounds().size.width,
									(int) item.getBounds().size.height);
							body.setCell(cell);
							// Mirrors createWorld's handling of non-dynamic bodies, drawing a
							// value in [1,3) for both axes.
							if (!body.isDynamic()) {
								float rand = ((float) Math.random() * 2) + 1;
								PointF position = body.getPosition();
								velocity.set(rand, rand);
								body.setPosition(position);
								body.setForce(position);
							}
							// Moves the physics body to the force value in world units (0.02 per
							// pixel) with angle 0, so it snaps to the element.
							Transform2D transform = body.getMaterial()
									.getTransform();
							transform.position.set(body.getForce().x * 0.02f,
									body.getForce().y * 0.02f);
							body.getMaterial()
									.setTransform(transform.position, 0);
						} else {
							// Static or fixed bodies are placed from getForce rather than the
							// simulated position; the origin is the center minus half the size,
							// with y flipped back to screen direction.
							Constants.Rect bounds = item.getBounds();
							bounds.origin.x = ((body.getForce().x * 50) * scale)
									- (item.getBounds().size.width / 2);
							bounds.origin.y = -((body.getForce().y * 50) * scale)
									- (item.getBounds().size.height / 2);
							item.setBounds(bounds);
							// getMass carries the body angle in radians, stored there by
							// stepWorld; it is converted to degrees here.
							applyRotation(item, body, (float) (body.getMass()
									* 180 / Math.PI));
						}
						continue;
					}
					// Example: position (2.4,-4.6), scale 1 and size 40x60 give x = 120-20 = 100
					// and y = 230-30 = 200.
					Constants.Rect bounds = item.getBounds();
					bounds.origin.x = ((body.getPosition().x * 50) * scale)
							- (item.getBounds().size.width / 2);
					bounds.origin.y = -((body.getPosition().y * 50) * scale)
							- (item.getBounds().size.height / 2);
					item.setBounds(bounds);
					applyRotation(item, body, (float) (body.getMass() * 180 / Math.PI));
				}
				// Items flagged selected fire their keyed actions. "contact" and "contactEnd" fire
				// unconditionally, and "TouchUpInside" only while the touch controller is active.
				// The flag is cleared after firing, so each selection fires once.
				if (scene.getItems() != null) {
					List<ItemInfo> binders = scene.getItems();
					for (int i = 0; i < binders.size(); i++) {
						ItemInfo info = binders.get(i);
						if (info.isSelected() && listener != null) {
                            if (info.getPath().equals("contact") || info.getPath().equals("contactEnd")) {
                                listener.executeActions(scene.getKeyedActions().getActions(info));
								info.setSelected(false);
							}
							else if (info.getPath().equals("TouchUpInside")&& touchController.isActive()) {
								listener.executeActions(scene.getKeyedActions()
										.getActions(info));
								info.setSelected(false);
							}
						}
					}
				}
			} catch (Exception ex) {
				// An exception ends this pass early; the next step posts dragTask again.
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the scheduler thread; a Throwable is printed so the repeating schedule keeps going.
	 */
	Runnable stepTask = new Runnable() {
		public void run() {
			try {
				if (simulating && !paused)
					stepWorld();
			} catch (Throwable thw) {
				thw.printStackTrace();
			}
		}
	};

	private void stepWorld() throws Throwable {
		if (world != null) {
			// Fixed 1/60 s step with 10 velocity and 10 position iterations, regardless of real
			// elapsed time.
			world.step(0.016666668f, 10, 10);
			
			// Gravity from setGravity replaces the world gravity after the step, so it affects the
			// next step.
			if (scene.hasGravity()) {
				Vec2 newGravity = world.getGravity();
				newGravity.set(gravity.x, gravity.y);
				world.setGravity(newGravity);
			}
			
			// Every body created by createWorld or createGround has a PhysicsBody as user data.
			// The angle is stored through setMass, which dragTask and resetWorld read back.
			for (BodyMaterial Body = world.getBodyList(); Body != null; Body = Body
					.getNext()) {
				if (Body.getUserData() != null) {
					PhysicsBody p = (PhysicsBody) Body.getUserData();
					
					PointF position = p.getPosition();
					position.set(Body.getPosition().x, Body.getPosition().y);
				    p.setPosition(position);
					p.setMass(Body.getAngle());
					// Requested on every step for each active body; playPulseAnimation only starts
					// it if the element has no animation yet.
					if (scene.isInteractive() && p.isActive() && simulating)
						playPulseAnimation(p.getCategory());
				}
			}
			// Front of the queue, so the view sync runs ahead of other pending handler messages.
			handler.postAtFrontOfQueue(dragTask);
			if (stepListener != null)
				stepListener.onStep();
		}

	}

	/**
	 * Clearing current stops a task already in flight from rescheduling itself. The next
	 * postRepeating call starts a fresh thread.
	 */
	public static void shutdownScheduler() {
		synchronized (scheduler.tasks) {
			scheduler.tasks.clear();
			scheduler.current = null;
			if (scheduler.thread != null) {
				scheduler.thread.interrupt();
				scheduler.thread = null; }
		}
	}

	private void createScaleAnimation()
	{
		// A pulse scale of 1 leaves pulseAnimation null, which makes playPulseAnimation do
		// nothing. Otherwise the animation scales from pulseScale to 1 around the element center
		// over 900 ms, reversing forever.
		if (scene.getPulseScale() != 1)
		{
			pulseAnimation = new ScaleAnimation(
					scene.getPulseScale(), 
					1, 
					scene.getPulseScale(), 
					1,
					ScaleAnimation.RELATIVE_TO_SELF, 
					(float) 0.5, ScaleAnimation.RELATIVE_TO_SELF, 
					(float) 0.5);

			pulseAnimation.setDuration (900);
			pulseAnimation.setRepeatMode(Animation.REVERSE);
			pulseAnimation.setRepeatCount(Animation.INFINITE);
		}
	}

	/**
	 * Skips the world boundary and bodies without a material. The others get zero velocity and are
	 * moved to getVelocity (the pixel center recorded by createWorld) times 0.02, with angle 0.
	 * Locked bodies first get their force set to that world-unit point and are re-locked through
	 * setTaggedBodiesEnabled.
	 */
	public void resetWorld() {
		this.dragging = false;
		this.scale = 1d;
		for (PhysicsBody Body : scene.getBodies()) {
				LayoutElement<?> node = elements.get(Body.getCategory());
				if (node != null)
					node.resetState();
				if (Body.getMaterial() != null
						&& !scene.getWorldElementId().equals(Body.getLabel())) {
					if (Body.isLocked()) {
						Body.setForce(new PointF(Body.getVelocity().x * 0.02f,
								Body.getVelocity().y * 0.02f));
						setTaggedBodiesEnabled(Body.getName(), true);
					}
				} else
					continue;
				try {
					Body.getMaterial().setLinearVelocity(new Vec2());
					Body.getMaterial().setTransform(
							new Vec2(Body.getVelocity().x * 0.02f, Body
									.getVelocity().y * 0.02f), 0);
				} catch (ArrayIndexOutOfBoundsException e) {
					Log.w("Physics", "Bug with transform");
					e.printStackTrace();
				}
		}
		draggedBody = null;
	}

	@SuppressLint("NewApi")
	public void applyRotation(LayoutElement<?> item, PhysicsBody body,
			float rotation) {
		// Only non-interactive scenes rotate elements. The sign is flipped because physics y
		// points up and screen y points down. The degree value is kept on the body through
		// setDensity.
		if (!scene.isInteractive()) {
			item.setPivotX((float) (item.getBounds().size.width / 2));
			item.setPivotY((float) (item.getBounds().size.height / 2));
			item.setRotation(-rotation);
			body.setDensity(rotation);
		}
	}

	/**
	 * Also turns the touch controller on or off, which gates the "TouchUpInside" actions in
	 * dragTask.
	 */
	public void setEnabled(boolean value) {
		this.enabled = value;
		touchController.setActive(value);
	}
	
	/**
	 * Acts only on a change, so repeated calls never schedule stepTask twice. Unpausing runs it at
	 * once and then every stepDelayMs.
	 */
	public void setPaused(boolean value) {
		if (value != paused)
		{
			if (value)
			{
				scheduler.cancel(stepTask);
			}
			else
			{
				scheduler.postRepeating(0, stepDelayMs, stepTask);
			}
			
			this.paused = value;
		}
	}

	/**
	 * Enabling moves every body with this name to its force, wakes it, fixes its rotation, stops
	 * it and locks it. Disabling saves the position into force, moves the body to a random point
	 * with x in [0,3) and y in [1,4), puts it to sleep and unlocks it.
	 */
	public void setTaggedBodiesEnabled(String name, boolean value) {
		if (value) {
			for (PhysicsBody body : scene.getBodies())
				if (body.getName().equals(name) && body.getMaterial() != null) {
					Vec2 vec = new Vec2(body.getForce().x, body.getForce().y);
					body.getMaterial().setTransform(vec, 0);
					body.getMaterial().setAwake(true);
					body.getMaterial().setFixedRotation(true);
					body.getMaterial().setLinearVelocity(new Vec2(0, 0));
					body.setLocked(true);
				}
		} else {
			for (PhysicsBody body : scene.getBodies())
				if (body.getName().equals(name) && body.getMaterial() != null) {
					body.setForce(body.getPosition());
					Vec2 vec = new Vec2((float) (Math.random() * 3),
							(float) ((Math.random() * 3) + 1));
					body.getMaterial().setTransform(vec, 0);
					body.getMaterial().setAwake(false);
					body.getMaterial().setFixedRotation(false);
					body.setLocked(false);
				}
		}
	}

	public void playPulseAnimation(final String element_id) {
		// The element is looked up before posting. The posted check skips elements that are
		// hidden, already animating, or being dragged.
		final LayoutElement<?> item = elements.get(element_id);
		handler.post(new Runnable() {
			public void run() {
				if (item.getAnimation() == null && pulseAnimation != null
						&& item.isShown() && !dragging)
					item.startAnimation(pulseAnimation);
			}
		});
	}

	/**
	 * Works only while enabled; stops the dragged body's motion and locks its rotation.
	 */
	public void freezeDraggedBody() {
		if (draggedBody != null && enabled) {
			draggedBody.getMaterial().setLinearVelocity(new Vec2(0, 0));
			draggedBody.getMaterial().setFixedRotation(true);
		}
	}

	public void resetDragVelocity() {
		// Same as freezeDraggedBody, but skips a body that is asleep.
		if (draggedBody != null && !draggedBody.isSleeping() && enabled) {
			draggedBody.getMaterial().setLinearVelocity(new Vec2(0, 0));
			draggedBody.getMaterial().setFixedRotation(true);
		}
	}

	/**
	 * The diameter is kept in style.setRotation: the smaller side of the element, or of the clip
	 * element when clipped. For example, 40x60 gives 40 and a radius of 0.4. Returns null when the
	 * clip element is missing. Density, friction, restitution and the sensor flag come from the
	 * style's width, depth, height and visibility.
	 */
	public FixtureDef createCircleFixture(ElementStyle style,
			LayoutElement<?> element, PhysicsBody body) {
		if (!style.isClipped()) {
			if (element.getBounds().size.width <= element.getBounds().size.height)
				style.setRotation((float) element.getBounds().size.width);
			else if (element.getBounds().size.height <= element.getBounds().size.width)
				style.setRotation((float) element.getBounds().size.height);
			style.setOffset(new PointF(0, 0));
		} else {
			LayoutElement<?> clip_element = elements.get(style.getText());
			if (clip_element == null)
				return null;
			if (clip_element.getBounds().size.width <= clip_element.getBounds().size.height) {
				style.setRotation((float) clip_element.getBounds().size.width);
				// Offset is the clip element's y-up center minus the body's stored force center,
				// in pixels.
				style.setOffset(new PointF((float) (clip_element.getBounds().origin.x
						+ clip_element.getBounds().size.width / 2 - body.getForce().x),
						(float) -(clip_element.getBounds().origin.y
								+ clip_element.getBounds().size.height / 2 + body.getForce().y)));
			} else if (clip_element.getBounds().size.height <= clip_element
					.getBounds().size.width) {
				style.setRotation((float) clip_element.getBounds().size.height);
				style.setOffset(new PointF((float) (clip_element.getBounds().origin.x
						+ clip_element.getBounds().size.width / 2 - body.getForce().x),
						(float) -(clip_element.getBounds().origin.y
								+ clip_element.getBounds().size.height / 2 + body.getForce().y)));
			}
		}
		CircleShape typed = new CircleShape();
		typed.m_radius = (style.getRotation() / 2) * 0.02f;
		typed.m_p.set(style.getOffset().x * 0.02f, style.getOffset().y * 0.02f);
		FixtureDef fixture = new FixtureDef();
		fixture.shape = typed;
		fixture.density = style.getWidth();
		fixture.friction = style.getDepth();
		fixture.restitution = style.getHeight();
		fixture.isSensor = style.isVisible();
		// Custom collision filtering: mask from getOrder, category from getCount.
		if (!scene.usesFilterDefaults()) {
			fixture.filter.maskBits = body.getOrder();
			fixture.filter.categoryBits = body.getCount();
		}
		return fixture;
	}

	/**
	 * Builds a box the size of the element, or of the clip element when clipped. Half extents are
	 * size times 0.02 over 2, so 40x60 gives 0.4 by 0.6. Returns null when the element or clip
	 * element is missing.
	 */
	public FixtureDef createSquareFixture(ElementStyle style,
			LayoutElement<?> element, PhysicsBody body) {
		if (element == null)
			return null;
		if (!style.isClipped()) {
			style.setSize(element.getBounds().size);
			style.setOffset(new PointF(0, 0));
		} else {
			LayoutElement<?> clip_element = elements.get(style.getText());
			if (clip_element == null)
				return null;
			style.setSize(clip_element.getBounds().size);
			style.setOffset(new PointF((float) (clip_element.getBounds().origin.x
					+ clip_element.getBounds().size.width / 2 - body.getForce().x),
					(float) -(clip_element.getBounds().origin.y
							+ clip_element.getBounds().size.height / 2 + body.getForce().y)));
		}
		PolygonShape polySquare = new PolygonShape();
		Vec2 vec = new Vec2(style.getOffset().x * 0.02f, style.getOffset().y * 0.02f);
		polySquare.setAsBox((float) (style.getSize().width * 0.02f) / 2,
				(float) (style.getSize().height * 0.02f) / 2, vec, 0);
		FixtureDef fixture = new FixtureDef();
		fixture.shape = polySquare;
		fixture.density = style.getWidth();
		fixture.friction = style.getDepth();
		fixture.restitution = style.getHeight();
		fixture.isSensor = style.isVisible();
		if (!scene.usesFilterDefaults()) {
			fixture.filter.categoryBits = body.getCount();
			fixture.filter.maskBits = body.getOrder();
		}
		return fixture;
	}

	/**
	 * Even if interrupted, worldReady ends up true with whatever bodies were already added.
	 */
	public void createWorld() {
		this.worldDestroyed = false;
		// Negative y because world y points up.
		Vec2 gravity = new Vec2(0, -scene.getGravityMagnitude());
		world = new World(gravity);
		world.setAllowSleep(true);
		world.setWarmStarting(false);
		if(scene.getItems() != null)
					world.setContactListener(touchController);
		createGround();
		for (PhysicsBody Body : scene.getBodies()) {
			// Thread.interrupted clears the flag as it checks it, so only this loop sees the
			// interruption.
			if (Thread.interrupted() == true) {
				Log.d("DEBUG", "Interrupting world creation..");
				break;
			}
			BodyDef Def = new BodyDef();
			LayoutElement<?> item = elements.get(Body.getCategory());
			if (item == null)
				continue;

			// Touching an active body's element records that body as draggedBody by matching tags.
			// Returning false lets the touch event continue to other handlers.
			if (Body.isActive()) {
				item.setTag(Body.getName());
				item.setBlockGesture(true);
				item.setOnTouchListener(new View.OnTouchListener() {		
					public boolean onTouch(View v, MotionEvent event) {	
						for(PhysicsBody b : getBodies())
							if(b.getName() == v.getTag())
								draggedBody = b;
						return false;			
					}
				});
			}
			
			// Position starts as the element's y-up pixel center; velocity and force keep copies,
			// and cell keeps the size.
			Body.setPosition( new PointF((float) (item.getBounds().origin.x
					+ item.getBounds().size.width / 2), (float) -(item
					.getBounds().origin.y + item.getBounds().size.height / 2) ));
			Body.setVelocity( new PointF(Body.getPosition().x, Body.getPosition().y) );
			Body.setForce( new PointF(Body.getPosition().x, Body.getPosition().y) );
			Body.setCell( new Point((int) item.getBounds().size.width, (int) item.getBounds().size.height ));
			
			
			// Non-dynamic bodies keep their real center in force and get a random position in
			// [1,3) on both axes.
			if (!Body.isDynamic()) {
				float rand = ((float) Math.random() * 2) + 1;
				Body.setForce(Body.getPosition());
				Body.setPosition( new PointF(rand, rand));
			}
			Def.position.set(Body.getPosition().x * 0.02f, Body.getPosition().y * 0.02f);
			// getMass is read as degrees here; setTransform below still places the body with angle
			// 0.
			Def.angle = (float) (Body.getMass() * Math.PI / 180); // radians

			// Only fixed bodies become static; non-dynamic bodies that are not fixed still become
			// DYNAMIC.
			if (Body.isFixed()) {
				Def.type = BodyType.STATIC;
				Def.userData = Body;
			} else {
				Def.type = BodyType.DYNAMIC;
				Def.userData = Body;
			}

			BodyMaterial BoxBody = world.createBody(Def);
			BoxBody.setTransform(new Vec2(Body.getPosition().x * 0.02f,
					Body.getPosition().y * 0.02f), 0);
			BoxBody.setGravityEnabled(Body.isGravityEnabled());
			// Without gravity, the element's pivot is set to its center on the handler thread.
			if (Body.isGravityEnabled() == false)
				handler.post(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						item.setPivotX((float) (item.getBounds().size.width / 2));
						item.setPivotY((float) (item.getBounds().size.height / 2));
					}
				});
			// With custom filtering, the body's restitution becomes angular damping and linear
			// damping is 0.1. With the defaults, it becomes linear damping and angular damping is
			// 0.2.
			if (!scene.usesFilterDefaults()) {
				BoxBody.setAngularDamping(Body.getRestitution() * 1f);
				BoxBody.setLinearDamping(0.1f);
			} else {
				BoxBody.setAngularDamping(0.2f);
				BoxBody.setLinearDamping(Body.getRestitution() * 1f);
			}

			// Draggable bodies use bullet mode so fast drags use continuous collision.
			if (Body.isActive())
				BoxBody.setBullet(true);
			Body.setMaterial( BoxBody );
			// Each style with an alignment adds one fixture named after the style text; null
			// alignments and null definitions are skipped.
			for (ElementStyle style : Body.getContacts()) {
				if (Thread.interrupted() == true) {
					Log.d("DEBUG", "Interrupting shapes creation....");
					break;
				}
				FixtureDef def = null;
				if (style.getAlignment() == null)
					continue;
				switch (style.getAlignment()) {
				case CIRCLE:
					def = createCircleFixture(style, item, Body);
					if (def != null) {
						Fixture newFixt = BoxBody.createFixture(def);
						if (newFixt != null)
							newFixt.setName(style.getText());
					}
					break;
				case SQUARE:
					def = createSquareFixture(style, item, Body);
					if (def != null) {
						Fixture newFixt = BoxBody.createFixture(def);
						if (newFixt != null)
							newFixt.setName(style.getText());
					}
					break;
				}
			}
		}
		worldReady = true;
	}

	// Builds four static walls around the world element
	public void createGround() {
		
		
		// The world element must exist, because its bounds are read without a check. All four
		// walls share one PhysicsBody named "world", labeled with the element id; resetWorld skips
		// that label and destroyWorld removes that name.
		LayoutElement<?> item = elements.get(scene.getWorldElementId());
		PhysicsBody body = new PhysicsBody();
		body.setName("world");
		body.setLocked(true);
		body.setFixed(true);
		body.setBoundary(true);
		body.setLabel(scene.getWorldElementId());
		final BodyType type = BodyType.STATIC;

		// Centered on the bottom edge. The half-width is the full width, so the wall reaches past
		// both sides. Example: origin (0,0) and size 500x800 give center (5,-16) and half extents
		// 10 by 0.02.
		BodyDef bottom = new BodyDef();
		bottom.type = type;
		bottom.position
				.set((float) ((item.getBounds().origin.x * 0.02f) + (item
						.getBounds().size.width / 2 * 0.02f)),
						(float) (-(item.getBounds().size.height * 0.02f) - (item
								.getBounds().origin.y * 0.02f)));
		bottom.userData = body;
		FixtureDef bottomFixture = new FixtureDef();
		PolygonShape poly = new PolygonShape();
		bottomFixture.shape = poly;
		// All bits set, so every category collides with the walls.
		bottomFixture.filter.categoryBits = 0xffffffff;
		bottomFixture.filter.maskBits = 0xffffffff;
		poly.setAsBox((float) item.getBounds().size.width * 0.02f, 0.02f);
		BodyMaterial bottomBody = world.createBody(bottom);
		bottomBody.createFixture(bottomFixture).setName("bottom");

		// Centered vertically on the left edge; the half-height is the full height, so the wall
		// overlaps the top and bottom walls.
		BodyDef left = new BodyDef();
		left.type = type;
		left.userData = body;
		left.position
				.set((float) (item.getBounds().origin.x * 0.02f),
						(float) (-(item.getBounds().size.height / 2 * 0.02f) - (item
								.getBounds().origin.y * 0.02f)));
		FixtureDef leftFixDef = new FixtureDef();
		PolygonShape leftPol = new PolygonShape();
		leftFixDef.shape = leftPol;
		leftFixDef.filter.categoryBits = 0xffffffff;
		leftFixDef.filter.maskBits = 0xffffffff;
		leftPol.setAsBox(0.02f, (float) item.getBounds().size.height * 0.02f);
		BodyMaterial leftBody = world.createBody(left);
		leftBody.createFixture(leftFixDef).setName("left");

		// Same as the left wall but at origin.x plus width.
		BodyDef right = new BodyDef();
		right.type = type;
		right.userData = body;
		right.position
				.set((float) ((item.getBounds().origin.x * 0.02f) + (item
						.getBounds().size.width * 0.02f)),
						(float) (-(item.getBounds().size.height / 2 * 0.02f) - (item
								.getBounds().origin.y * 0.02f)));
		FixtureDef rightFixDef = new FixtureDef();
		PolygonShape rightPol = new PolygonShape();
		rightFixDef.shape = rightPol;
		rightFixDef.filter.categoryBits = 0xffffffff;
		rightFixDef.filter.maskBits = 0xffffffff;
		rightPol.setAsBox(0.02f, (float) item.getBounds().size.height * 0.02f);
		BodyMaterial rightBody = world.createBody(right);
		rightBody.createFixture(rightFixDef).setName("right");

		// Centered horizontally at y = -origin.y, the top edge in world units.
		BodyDef top = new BodyDef();
		top.type = type;
		top.userData = body;
		top.position
				.set((float) ((item.getBounds().origin.x * 0.02f)
						+ (item.getBounds().size.width / 2 * 0.02f)),
						(float) (-(item.getBounds().origin.y * 0.02f)));
		FixtureDef topFixDef = new FixtureDef();
		PolygonShape topPol = new PolygonShape();
		topFixDef.shape = topPol;
		topFixDef.filter.categoryBits = 0xffffffff;
		topFixDef.filter.maskBits = 0xffffffff;
		topPol.setAsBox((float) item.getBounds().size.width * 0.02f, 0.02f);
		BodyMaterial topBody = world.createBody(top);
		topBody.createFixture(topFixDef).setName("top");

		// Only the bottom wall is kept as the material; the scene gets one entry for all four
		// walls.
		body.setMaterial(bottomBody);
		scene.getBodies().add(body);
	}

	/**
	 * Stops stepping and pending view sync but leaves the world alive. Cancelling stepTask may
	 * also stop the shared thread if no other tasks remain.
	 */
	public void destroy() {

		if (pulseAnimation != null)
			pulseAnimation.cancel();

		if (stepFuture != null) {
			stepFuture.cancel( true );
			stepFuture = null;
		}

		scheduler.cancel( stepTask );
		handler.removeCallbacks(dragTask);

	}

	/**
	 * The flags are set only if nothing throws; exceptions are swallowed.
	 */
	public void destroyWorld() {
		try {
			if (worldDestroyed != true) {
				world.clear();
				for (BodyMaterial Body = world.getBodyList(); Body != null; Body = Body
						.getNext()) {
					Body.setUserData(null);
					world.destroyBody(Body);
				}

				// Iterates backwards so removing an entry does not skip the next one.
				for (int i = scene.getBodies().size() - 1; i >= 0; i--) {
					PhysicsBody b = scene.getBodies().get(i);
					if (b.getName() != null && b.getName().equals("world"))
						scene.getBodies().remove(i);
				}
			}
			worldDestroyed = true;
			dragging = false;
		} catch (Exception e) {
		}
	}

	/**
	 * While disabled, the drag drives the body's velocity with x negated and marks the controller
	 * as scrolling. In interactive scenes, dragging is set, which blocks new pulses, and the
	 * element's animation is cleared unless it is running.
	 */
	public void onDrag(PointF where) {
		if (draggedBody != null) {
			if (!enabled) {
				touchController.setScrolling(true);
				draggedBody.getMaterial().setLinearVelocity(
						new Vec2(-where.x, where.y));
			}
			if (scene.isInteractive()) {
				dragging = true;
				if (!elements.get(draggedBody.getCategory()).isAnimating())
					elements.get(draggedBody.getCategory()).setAnimation(null);
			}
		}
	}

	public boolean isWorldReady() {
		return worldReady;
	}

	public void setGravity(PointF gravity) {
		this.gravity = gravity;
	}

	public void setSimulating(boolean value) {
		this.simulating = value;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setStepListener( StepListener listener ) {
		this.stepListener = listener; }

	public void clearDraggedBody() { draggedBody = null; }
	
	public boolean hasDraggedBody() { return draggedBody != null; }	

	public PhysicsBody getDraggedBody() { return draggedBody; }

	public TiltMazeElement getListener() { return listener; }
	
	public World getWorld() { return world;	}


	/**
	 * A single thread takes the earliest task from a map keyed by due time, sleeps until it is
	 * due, runs it and reschedules repeating tasks. current marks the task in flight; cancel nulls
	 * it, so a task cancelled during the sleep is neither run nor rescheduled.
	 */
	static class PhysicsScheduler {
		Thread thread;
		volatile ScheduledTask current;
		final ConcurrentNavigableMap<Long, ScheduledTask> tasks = new ConcurrentSkipListMap<Long, ScheduledTask>();

		Runnable loop = new Runnable() {

			public void run() {
				// Polls every 50 ms while there is nothing to run; an interrupt during any sleep
				// ends the thread.
				while (!Thread.interrupted()) {
					try {
						while (tasks.isEmpty())
							Thread.sleep( 50 );

						Map.Entry<Long, ScheduledTask> exec;
						// Polling and setting current under the same lock as cancel keeps the two
						// consistent.
						synchronized (tasks) {
							exec = tasks.pollFirstEntry();
							current = exec == null ? null : exec.getValue();
						}
						if ( exec == null )
							continue;

						long now = System.currentTimeMillis();
						long delay = exec.getKey() - now;
						ScheduledTask task = exec.getValue();

						if (delay > 0)
							Thread.sleep( delay );

						// The task was cancelled while this thread slept.
						if (current != task)
							continue;

						try {
							task.task.run( );
							// The next run is timed from when this run ends, so the period is run
							// time plus the interval. Nothing is rescheduled if the task was
							// cancelled during the run.
							if (task.intervalMs > 0)
								synchronized (tasks) {
									if (current == task)
										schedule(System.currentTimeMillis() + task.intervalMs, task);
								}
						} catch (Exception ex) {}
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
			
		};

		/**
		 * Keys must be unique, so a clash moves the due time forward 1 ms at a time; two tasks due
		 * at 1000 go to 1000 and 1001.
		 */
		private void schedule(long at, ScheduledTask task) {
			synchronized (tasks) {
				while (tasks.containsKey(at))
					at += 1;
				tasks.put(at, task);
			}
		}

		/**
		 * Matches by runnable identity, so every queued entry for that instance is removed.
		 */
		private void removeTasks(Runnable task) {
			synchronized (tasks) {
				for (Map.Entry<Long, ScheduledTask> e : tasks.entrySet()) {
					if (e.getValue().task == task)
						tasks.remove(e.getKey());
				}
			}
		}
		
		/**
		 * Starts the thread lazily under the lock; delay and every are in milliseconds.
		 */
		public void postRepeating( long delay, long every, Runnable task ) {
			synchronized ( tasks ) {
				
				if ( thread == null ) {
					thread = new Thread( loop );
					thread.setName( "AF-Physics-Scheduler" );
					thread.start(); }
				schedule( System.currentTimeMillis() + delay, new RepeatingTask( this, every, task ) );
			}
		}

		public void cancel(Runnable task) {
			synchronized (tasks) {
				removeTasks(task);
				if (current != null && current.task == task)
					current = null;
				
				// The thread is stopped once the queue is empty after a cancel.
				if ( tasks.isEmpty() && thread != null ) {
					thread.interrupt();
					thread = null; }
			}
		}

		/**
		 * Two tasks are equal when they have the same interval and the same runnable instance.
		 */
		class ScheduledTask {
			long intervalMs;
			Runnable task;

			@Override
			public boolean equals(Object o) {
				if (o == null || !(o instanceof ScheduledTask))
					return false;
				ScheduledTask t = (ScheduledTask) o;
				if (this.intervalMs != t.intervalMs || this.task != t.task)
					return false;
				return true;
			}
		}
	}
}
