/*
 * Stand-in (see dynamics/World.java): a contact between two fixtures, as JBox2D reports it.
 */
package contacts;

import org.jbox2d.dynamics.contacts.Contact;

import dynamics.Fixture;

public class ContactInfo {
    private final Contact contact;

    public ContactInfo(Contact contact) {
        this.contact = contact;
    }

    public Fixture getFirstFixture() {
        return Fixture.of(contact.getFixtureA());
    }

    public Fixture getSecondFixture() {
        return Fixture.of(contact.getFixtureB());
    }
}
