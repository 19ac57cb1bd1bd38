/*
 * Enumerates the joint kinds; each Joint stores one, fixed by its constructor.
 */
package joints;

public enum JointType {
    UNKNOWN, REVOLUTE, PRISMATIC, DISTANCE, PULLEY, MOUSE, GEAR, WHEEL, WELD, FRICTION, ROPE, CONSTANT_VOLUME;
}
