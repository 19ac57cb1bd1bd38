package raldenor;

import java.util.List;

/**
 * JsonModel containing data describing an issue's spread.
 */
public class RaldenorSpread
{
	private List<RaldenorPanel> panels;

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("RaldenorSpread").append(this.hashCode());
		builder.append("\n\tPanels :");

		// panels must be present. Each panel prints its bubbles one tab level deeper.
		for (RaldenorPanel panel : this.panels)
			builder.append("\n\t\t").append(panel);

		return builder.toString();
	}

	/**
	 * Getter method for the List of JSONPanels this spread describes.
	 * @return the JSONPanels this spread describes.
	 */
	public List<RaldenorPanel> getPanels()
	{
		return this.panels;
	}
}
