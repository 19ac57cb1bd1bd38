/*
 * Stand-in (see dynamics/World.java): a shape attached to a body, handing on to a JBox2D Fixture whose
 * user data holds this wrapper. The callers name fixtures ("bottom", "left", ...): the name is the
 * fixture's user data.
 */
package dynamics;

public class Fixture {
    private final org.jbox2d.dynamics.Fixture fixture;
    private String name;

    Fixture(org.jbox2d.dynamics.Fixture fixture) {
        this.fixture = fixture;
        fixture.setUserData(this);
    }

    public static Fixture of(org.jbox2d.dynamics.Fixture fixture) {
        return fixture == null ? null : (Fixture) fixture.getUserData();
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getUserData() {
        return name;
    }

    public BodyMaterial getBody() {
        return BodyMaterial.of(fixture.getBody());
    }

    public Fixture getNext() {
        return of(fixture.getNext());
    }

    public void setFriction(float friction) {
        fixture.setFriction(friction);
    }
}
