/*
 * Describes one item slot: the item index it belongs to, the side it sits on and the layout
 * elements placed in it. Side turns stored integers 0–3 into sides and sides into Android Gravity
 * flags. Equality compares index, side, slot and the element list together.
 */
package app.menu.model;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot of an item on a side, with its layout elements.
 */
public class ItemSlot {
    public int index;
    public Side side;
    public int slot;

    public List<LayoutElementDescription> elements;

    /**
     * slot starts at -1 and elements as an empty list, so a fresh instance has a non-null list for
     * equals.
     */
    public ItemSlot() {
        slot = -1;
        elements = new ArrayList<>();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other instanceof ItemSlot) {
            ItemSlot oslot = (ItemSlot) other;
            return oslot.index == index &&
                    oslot.side == side &&
                    oslot.slot == slot &&
                    oslot.elements.equals(elements);
        }
        return false;
    }

    public enum Side {
        RIGHT(0),
        LEFT(1),
        TOP(2),
        BOTTOM(3);

        private int _value;

        private Side(int Value) {
            this._value = Value;
        }

        public static Side parseValue(int val) {
            switch (val) {
                case 0:
                // Any value outside 0–3 falls back to RIGHT; for example 7 parses as RIGHT.
                default:
                    return RIGHT;
                case 1:
                    return LEFT;
                case 2:
                    return TOP;
                case 3:
                    return BOTTOM;
            }
        }

        public static Side forValue(int value) {
            return parseValue(value);
        }

        public int getGravity () {
            switch (this) {
                case RIGHT:
                    return Gravity.RIGHT;
                case TOP:
                    return Gravity.TOP;
                case BOTTOM:
                    return Gravity.BOTTOM;
                case LEFT:
                default:
                    return Gravity.LEFT;
            }
        }
    }
}
