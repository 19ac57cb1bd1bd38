package raldenor;

import java.util.Map;

/**
 * JsonModel containing data describing the issue spread's panels.
 */
public class RaldenorPanel
{
	public double positionX;
	public double positionY;
	public double width;
	public double height;
	private String panelId;
	/**
	 * Keyed by the JSON object's keys.
	 */
	private Map<String, RaldenorBubble> bubbles;

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("RaldenorPanel").append(this.hashCode()).append(":: id(").append(this.panelId)
		.append("), x(").append(this.positionX)
		.append("), y(").append(this.positionY)
		.append("), width(").append(this.width)
		.append("), height(").append(this.height).append(")")

		.append("\n\tBubbles");

		// bubbles must be present; a panel without them throws here.
		for (RaldenorBubble bubble : this.bubbles.values())
			builder.append("\n\t\t").append(bubble);

		return builder.toString();
	}

	/**
	 * Getter method for the Map of JSONBubbles this JSONPanel contains.
	 * @return the Map of JSONBubbles.
	 */
	public Map<String, RaldenorBubble> getBubbles()
	{
		// Returns the map itself, so changes to it show in this panel.
		return this.bubbles;
	}

	/**
	 * Getter method for the String specifying this panel's ID.
	 * @return the panelId.
	 */
	public String getPanelId()
	{
		return this.panelId;
	}
}
