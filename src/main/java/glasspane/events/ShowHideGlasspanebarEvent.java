/*
 * Event naming a glasspane bar and whether it should be shown or hidden. The bar id is read from
 * the bar on every call, toString included, rather than being stored.
 */
package glasspane.events;

import com.ralvavan.dp.reader.glasspane.Glasspane;

public class ShowHideGlasspanebarEvent extends GlasspaneEvent {

	protected Glasspane.GlasspaneBar bar;
	protected boolean visible;

	public ShowHideGlasspanebarEvent(Glasspane.GlasspaneBar bar, boolean visible) {
		this.bar = bar;
		this.visible = visible;
	}

	public int getBarId() {
		return this.bar.getBarId();
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	@Override
	public String toString() {
		return "ShowHideGlasspanebarEvent: bar id(" + ShowHideGlasspanebarEvent.this.getBarId() + ") show:" + this.isVisible();
	}

}
