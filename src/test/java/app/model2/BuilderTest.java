/*
 * Checks that a Detail built through its builder returns each value set on it, and that building
 * an Item with limit 0 throws a RuntimeException.
 */
package app.model2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuilderTest {

    @Test
    public void buildCopiesTheBuilderValues() {
        Detail detail = new Detail.DetailBuilder().setTitle("Spring").setAuthor("Ana")
                .setName("issue").setLimit(20).setOffset(40).build();
        assertEquals("Spring", detail.getTitle());
        assertEquals("Ana", detail.getAuthor());
        assertEquals("issue", detail.getName());
        assertEquals(20, detail.getLimit());
        assertEquals(40, detail.getOffset());
    }

    @Test(expected = RuntimeException.class)
    public void aLimitBelowOneIsRefused() {
        // Only the limit is set, and only the exception's type is checked, not its message.
        new Item.ItemBuilder().setLimit(0).build();
    }
}
