/*
 * Turns touch gestures on a tilt maze element into tilt vectors for the physics controller,
 * steering whichever body the controller reports as dragged. A scroll gesture starting through
 * handleGesture disables the controller, zeroes the body's friction and velocity, and later
 * horizontal scroll events feed computeTilt, which derives a tilt from the pointer's offset to the
 * body and passes it to host.onDrag. Every tilt pushes back a 100 ms task that stops the body, so
 * it halts once scroll events pause. A fling sends a velocity-based tilt and makes the next scroll
 * update skip its own. endGesture restores friction, re-enables the controller and releases the
 * body.
 */
package app.parallax;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;

import app.physics.PhysicsBody;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

import org.jbox2d.common.Vec2;

import dynamics.BodyMaterial;

public class ParallaxTouchListener
    extends LayoutElementEventWellListener<TiltMazeElement>
{
    /* Constants */

    private static final float PARALLAX_TILT_RATIO = 0.02f;
    /**
     * Scales fling velocity into tilt: a velocityX of 1000 gives tiltVector.x = -1000 * 0.005 =
     * -5.
     */
    private static final float PARALLAX_VELOCITY_RATIO = 0.005f;

    /**
     * Reused buffer that receives the element's screen position in toLocalPoint, so no array is
     * allocated per touch event.
     */
    private int[] screenOffset = new int[2];

    /* Tilt reset task */

    private Runnable tiltResetTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs only when no scroll event rescheduled it within 100 ms; it zeroes the dragged
            // body's velocity and does nothing if no body is dragged.
            if (host.getDraggedBody() != null) {
                host.getDraggedBody().getMaterial().setLinearVelocity(new Vec2(0.0f, 0.0f));
            }
        }
    };

    /* Members */

    private PhysicsLayoutController host;
    /**
     * Last tilt passed to host.onDrag, reused across events and zeroed when a scroll gesture
     * begins.
     */
    private PointF tiltVector = new PointF(0.0f, 0.0f);

    /**
     * Cleared while handleGesture runs with a body dragged, set again in endGesture.
     */
    private boolean interactive = true;
    /**
     * Set by a fling so the next computeTilt skips host.onDrag and the fling's tilt stands;
     * computeTilt clears it after one call.
     */
    private boolean skipNextTilt = false;

    /* Constructor */

    public ParallaxTouchListener(TiltMazeElement element,
                                 PhysicsLayoutController controller)
    {
        super(element);
        host = controller;
    }

    /* Parallax tilting */

    private Vec2 computeTilt(MotionEvent e)
    {
        // Stays zero when no body is dragged, so a zero tiltVector is still sent and the reset
        // still scheduled.
        Vec2 tilt = new Vec2(0.0f, 0.0f);
        PhysicsBody body = host.getDraggedBody();
        if (body != null)
        {
            BodyMaterial m = body.getMaterial();
            TiltMazeElement listener = host.getListener();
            Constants.Point2 touch = toLocalPoint(e.getX(), e.getY());
            float tx = (float) touch.x;
            float ty = (float) touch.y;

            // Maps the body's physics position into the same local pixel space as the touch:
            // scaled by 50 and the parent scale, y negated, then shifted by the element's position
            // and the container padding.
            float vx = m.getPosition().x * 50 * (float)layoutElement.getParentScale() - listener.getX() + listener.getLayoutContainerParent().getPaddingLeft();
            float vy = (m.getPosition().y * -50) * (float)layoutElement.getParentScale() - listener.getY() + listener.getLayoutContainerParent().getPaddingTop();

            // Increase y and x tilt ratio depending on body position relative
            // to pointer.

            if (((Math.abs(Math.abs(touch.x) - Math.abs(vx))) > 20) && ((Math.abs(Math.abs(touch.y) - Math.abs(vy))) > 20)) {
                // Both axes more than 20 px away use gain 15: a touch 100 px right of the body
                // gives tilt.x = 100 * 0.02 * 15 = 30.
                tilt.x = (tx - vx) * (PARALLAX_TILT_RATIO) * 15;
                tilt.y = (ty - vy) * (-PARALLAX_TILT_RATIO) * 15;

            } else if ((Math.abs(Math.abs(touch.x) - Math.abs(vx)) > 20)) {
                // Only x is far, so x gets the strong gain 15 and y the weak gain 2.
                tilt.x = (tx - vx) * (PARALLAX_TILT_RATIO) * 15;
                tilt.y = (ty - vy) * (-PARALLAX_TILT_RATIO) * 2;
            } else if ((Math.abs(Math.abs(touch.y) - Math.abs(vy)) > 20))
            {
                // Only y is far, so y gets gain 15 and x gets gain 2.
                tilt.x = (tx - vx) * (PARALLAX_TILT_RATIO) * 2;
                tilt.y = (ty - vy) * (-PARALLAX_TILT_RATIO) * 15;
            } else
            {
                // Pointer within 20 px on both axes: a 10 px x offset gives 10 * 0.02 * 2 = 0.4.
                tilt.x = (tx - vx) * (PARALLAX_TILT_RATIO) * 2;
                tilt.y = (ty - vy) * (-PARALLAX_TILT_RATIO) * 2;
            }
        }

        // x is negated only in the vector sent to the controller; the returned tilt keeps its
        // sign.
        tiltVector.x = -tilt.x;
        tiltVector.y = tilt.y;

        // A fling just sent its own tilt; skipping this one update keeps it from being
        // overwritten.
        if (!skipNextTilt)
            host.onDrag(tiltVector);

        skipNextTilt = false;
        // Each scroll update pushes back the pending velocity reset.
        scheduleTiltReset();

        return tilt;
    }

    private Constants.Point2 toLocalPoint(double screenX, double screenY)
    {
        // Reads the screen position on every call so the conversion follows layout moves; the int
        // cast truncates toward zero.
        layoutElement.getLocationOnScreen(screenOffset);

        return new Constants.Point2((int)(screenX - screenOffset[0]),
                                    (int)(screenY - screenOffset[1]));
    }

    private void scheduleTiltReset()
    {
        Handler handler = host.getListener().getHandler();

        // Removing first keeps at most one reset pending, so it fires 100 ms after the latest
        // scroll.
        handler.removeCallbacks(tiltResetTask);
        handler.postDelayed(tiltResetTask, 100);
    }

    /* Gestures */

    @Override
    public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent e, float distanceX) {
        // Horizontal scrolls drive the tilt but still report NotHandled.
        computeTilt(e);
        return ITouchEventWell.HandleResult.NotHandled;
    }

    @Override
    public ITouchEventWell.HandleResult scrollVertical(MotionEvent e, float distanceY) {
        // Vertical scrolls do not tilt; they only delay the pending velocity reset.
        scheduleTiltReset();
        return ITouchEventWell.HandleResult.NotHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {
        PhysicsBody body = host.getDraggedBody();

        if (body != null)
        {
            interactive = true;

            if ((type == ITouchEventWell.GestureType.ScrollHorizontal) ||
                (type == ITouchEventWell.GestureType.ScrollVertical))
            {
                // Cancels the pending reset so it cannot act after the dragged body is cleared
                // below.
                host.getListener().getHandler().removeCallbacks(tiltResetTask);
                Vec2 t = body.getMaterial().getLinearVelocity();
                // Snaps to rest when combined speed is under 1: velocity (0.3, -0.4) sums to 0.7
                // and is zeroed.
                if (Math.abs(t.x) + Math.abs(t.y) < 1.0f) {
                    host.getDraggedBody().getMaterial().setLinearVelocity(new Vec2(0.0f, 0.0f));
                }

                // Restores the friction handleGesture zeroed, taken from the body's stored value.
                host.getDraggedBody().getMaterial().setFriction(host.getDraggedBody().getFriction());

                // Contact i's depth becomes a fixture friction: index 0 writes the first fixture,
                // every later index writes the second.
                for (int i = 0; i < host.getDraggedBody().getContacts().size(); i++) {

                    if (i == 0) {
                        host.getDraggedBody().getMaterial().getFixtureList().setFriction(host.getDraggedBody().getContacts().get(i).getDepth());

                    } else {
                        host.getDraggedBody().getMaterial().getFixtureList().getNext().setFriction(host.getDraggedBody().getContacts().get(i).getDepth());
                    }
                }

                // clearDraggedBody comes after every read of the dragged body in this block.
                host.setEnabled(true);
                host.getTouchController().setActive(false);
                host.resetDragVelocity();
                host.clearDraggedBody();
            }
        }

        // Delegates to the base class for every gesture, whether or not a body was dragged.
        return super.endGesture(type, direction);
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {

        // Negates both velocity axes into the tilt, freezes the body and sends the tilt at once;
        // always returns false.
        if (host.getDraggedBody() != null)
        {
            tiltVector.x = -velocityX * PARALLAX_VELOCITY_RATIO;
            tiltVector.y = -velocityY * PARALLAX_VELOCITY_RATIO;

            skipNextTilt = true;

            host.freezeDraggedBody();
            host.onDrag(tiltVector);
        }

        return false;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 position)
    {
        // Acts only while a body is dragged; otherwise returns false.
        if (host.hasDraggedBody())
        {
            boolean handledScroll = false;

            // The controller is disabled for every gesture type while a body is dragged.
            host.setEnabled(false);
            interactive = false;

            if ((type == ITouchEventWell.GestureType.ScrollHorizontal) ||
                (type == ITouchEventWell.GestureType.ScrollVertical))
            {
                host.setEnabled(false);

                // Starts each scroll from no tilt so a vector from an earlier drag is not reused.
                tiltVector.x = 0.0f;
                tiltVector.y = 0.0f;


                // Reset friction
                host.getDraggedBody().getMaterial().setFriction(0);
                // Friction on the body and its fixtures is zeroed so it slides freely while
                // tilted; endGesture restores it.
                for (int i = 0; i < host.getDraggedBody().getContacts().size(); i++)
                {
                    if (i == 0)
                        host.getDraggedBody().getMaterial().getFixtureList().setFriction(0);
                    else
                        host.getDraggedBody().getMaterial().getFixtureList().getNext().setFriction(0);
                }

                // Clears leftover motion so the scroll starts from rest.
                host.getDraggedBody().getMaterial().setLinearVelocity(new Vec2(0.0f, 0.0f));
                host.getDraggedBody().getMaterial().setAngularVelocity(0);

                // Handled scroll
                handledScroll = true;
            }
            else if (type == ITouchEventWell.GestureType.TouchUp)
            {
                // A touch-up restores friction and releases the body; the method still returns
                // false.
                host.resetDragVelocity();
                host.getDraggedBody().getMaterial().setFriction(host.getDraggedBody().getFriction());
                host.clearDraggedBody();
                host.getTouchController().setActive(false);
            }
            else if (type == ITouchEventWell.GestureType.Scale)
            {
                // A scale gesture re-enables the controller, freezes the body, restores friction
                // and releases it.
                host.setEnabled(true);
                host.freezeDraggedBody();
                host.getDraggedBody().getMaterial().setFriction(host.getDraggedBody().getFriction());
                host.clearDraggedBody();
                host.getTouchController().setActive(false);
            }

            // Only scroll gestures report true.
            if (handledScroll)
                return true;
        }

        return false;
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction) {
        // Declines every gesture type.
        return false;
    }
}
