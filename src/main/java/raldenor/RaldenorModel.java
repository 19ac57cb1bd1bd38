package raldenor;

import java.util.List;

import json.style.JsonTextStyle;

/**
 * JsonModel specifying the issue to which the raldenor belongs, the version of the JsonRaldenor and all available JSONSpreads.
 */
public class RaldenorModel
{
	/**
	 * Set by Gson from matching JSON keys; an absent key leaves a field null, or 0 for
	 * raldenorVersion.
	 */
	private String cloudIssueId;
	private int raldenorVersion;
	private JsonTextStyle defaultTextStyle;
	private List<RaldenorSpread> spreads;

	@Override
	public String toString()
	{
		// Prints header fields only; spreads are left out.
		StringBuilder builder = new StringBuilder("RaldenorModel").append(this.hashCode())
		.append("\nCloud issue id ").append(this.cloudIssueId)
		.append("\nRaldenor version ").append(this.raldenorVersion)
		.append("\nDefault JSONBubbleStyle ").append((Object) null)
		.append("\nDefault JSONSpreadStyle ").append((Object) null)
		.append("\nDefault JSONTextStyle ").append(this.defaultTextStyle);

		return builder.toString();
	}

	/**
	 * Getter method for the String specifying the issue ID to which this raldenor belongs.
	 * @return the issue ID.
	 */
	public String getCloudIssueId()
	{
		return this.cloudIssueId;
	}

	/**
	 * Getter method for the List of JSONSpreads this model describes.
	 * @return the JSONSpreads this model describes.
	 */
	public List<RaldenorSpread> getSpreads()
	{
		// Returns the parsed list itself; null if the JSON had no "spreads" key.
		return this.spreads;
	}
}
