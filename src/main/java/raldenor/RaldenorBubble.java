package raldenor;

import java.util.List;

/**
 * JsonModel containing data describing a bubble of a panel: its position, size, kind and extra data.
 */
public class RaldenorBubble
{
	/**
	 * Public and private fields are both filled by Gson from JSON keys with the same names.
	 */
	public double positionX;
	public double positionY;
	public double height;
	public double width;
	private String bubbleId;
	private boolean hasTranslations;
	private String kind;
	private List<Object> extraData;

	@Override
	public String toString()
	{
		// hashCode tells instances apart in logs; extraData prints "null" when the JSON lacks it.
		StringBuilder builder = new StringBuilder("RaldenorBubble").append(this.hashCode())
		.append(":: id(").append(this.bubbleId)
		.append("), hasTranslations(").append(this.hasTranslations)
		.append("), kind(").append(this.kind).append(")")
		.append(", x(").append(this.positionX)
		.append("), y(").append(this.positionY)
		.append("), width(").append(this.width)
		.append("), height(").append(this.height).append(")")
		.append('\n').append((Object) null)
		.append('\n').append(extraData);

		return builder.toString();
	}

	/**
	 * Getter method for the String specifying this bubble's ID.
	 * @return the bubbleId.
	 */
	public String getBubbleId()
	{
		return this.bubbleId;
	}

	/**
	 * Getter method for the String specifying this bubble's kind.
	 * @return the kind.
	 */
	public String getKind()
	{
		return this.kind;
	}
}
