/*
 * Checks MediaActionFactory.create by name. Known names give actions with a type and the script
 * they run, and an unknown name gives null. "goTo" gives a GoToAction whose script changes once a
 * scene index is set.
 */
package app.reader.mediaaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MediaActionFactoryTest {

    @Test
    public void namedActionsCarryTheirTypeAndScript() {
        MediaAction play = MediaActionFactory.create("play");
        assertEquals(2, play.getType());
        assertEquals("mc.play();", play.getScript());
        assertEquals("mc.playPause();", MediaActionFactory.create("toggle").getScript());
        assertNull(MediaActionFactory.create("rewind"));
    }

    @Test
    public void goToScriptNamesTheSceneOnlyWhenOneIsSet() {
        MediaAction action = MediaActionFactory.create("goTo");
        assertTrue(action instanceof GoToAction);
        GoToAction goTo = (GoToAction) action;
        goTo.setPageIndex(5);
        // With no scene set, the page index comes first, followed by -1 and the play flag, which
        // is still false.
        assertEquals("mc.goTo(5,-1,false);", goTo.getScript());
        goTo.setSceneIndex(2);
        goTo.setOffset(0);
        goTo.setPlayOnArrival(true);
        // Once a scene is set, the script gains one argument: scene 2 comes first, then page 5,
        // offset 0 and play on arrival.
        assertEquals("mc.goTo(2,5,0,true);", goTo.getScript());
    }
}
