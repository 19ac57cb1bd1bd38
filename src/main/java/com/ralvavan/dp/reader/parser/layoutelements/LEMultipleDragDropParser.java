/*
 * Builds a DragDropDescription from drag items, each holding cursor object references and action
 * zones. Each dragItem prepares a ZoneAction, actionZone tags fill it, and objectReference tags
 * record the cursor or zone id. At each actionZone end the ZoneAction is registered under the zone
 * and cursor ids, then replaced by a fresh one for the same drag item. Titles are gathered per
 * cursor id and per zone id and joined with ", " when an id repeats. Each item adds its best
 * correct score to the maximum and its lowest incorrect score to the minimum; these are folded in
 * at the next dragItem start or at the dragItems end.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DragDropDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEMultipleDragDropParser extends LayoutElementParser<DragDropDescription>
{
	private String dragItemTitle;

	private ActionDescriptionHandler<?> actionsParser;

	/**
	 * Created at each dragItem start and again after each actionZone end. actionZone attributes
	 * and nested actions are written into it.
	 */
	private DragDropDescription.ZoneAction currentZone;

	private String cursorItemId;

	private String zoneItemId;
	
	private String zoneTitle;

	private List<String> zoneItemIds;

	private boolean inCursor;

	private boolean inQuestion;
	private StringBuilder questionText;

	/**
	 * LinkedHashMap keeps ids in first-seen order.
	 */
	private Map<String, String> dropZoneTitles;
	private Map<String, String> cursorTitles;
	private float minScore;
	private float maxScore;
	/**
	 * Per-item bounds, starting at 0, so an item's max is at least 0 and its min at most 0. For
	 * example, correct 5, correct 3, incorrect -2 and incorrect 1 give max 5 and min -2.
	 */
	private float pendingMinScore;
	private float pendingMaxScore;

	public LEMultipleDragDropParser(final AVEDocument aveDocument)
	{
		super(aveDocument);
		this.actionsParser = null;
		this.currentZone = null;
		this.cursorItemId = null;
		this.zoneItemId = null;
		this.zoneItemIds = new ArrayList<String>();
		this.inCursor = false;
		this.inQuestion = false;
		this.questionText = new StringBuilder();
		this.minScore = 0;
		this.maxScore = 0;
		this.pendingMaxScore = 0;
		this.pendingMinScore = 0;
		this.dropZoneTitles = new LinkedHashMap<String, String>();
		this.cursorTitles = new LinkedHashMap<String, String>();
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (this.actionsParser != null)
		{
			this.actionsParser.characters(ch, start, length);
		}

		if (this.inQuestion)
		{
			questionText.append(ch, start, length);
		}
	}

	@Override
	public DragDropDescription createDescription()
	{
		if (this.element == null)
		{
			this.element = new DragDropDescription();
			this.element.setUniqueId(this.document.generateUniqueId());
		}
		return this.element;
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// The first actions end tag closes the handler and gives its actions to the current
		// ZoneAction. That happens before the actionZone end registers the zone, so actions inside
		// an actionZone belong to it.
		if (this.actionsParser != null && "actions".contentEquals(localName))
		{
			this.actionsParser.endElement(uri, localName, qName);
			if (this.currentZone != null)
			{
				this.currentZone.setActions(this.actionsParser.getActions());
			}
			this.actionsParser = null;
		}
		else
		{
			if (this.actionsParser != null)
			{
				this.actionsParser.endElement(uri, localName, qName);
			}
			else
			{
				// The zone id is cleared after registration, so each actionZone needs its own
				// objectReference.
				if ("actionZone".contentEquals(localName))
				{
					if (this.currentZone != null)
					{
						this.currentZone.setZoneId(this.zoneItemId);
						this.element.addActionZone(this.zoneItemId, this.cursorItemId, this.currentZone);
						this.currentZone = this.element.new ZoneAction();
						this.currentZone.setDragItemName(this.dragItemTitle);
					}
					this.zoneItemId = null;
				}
				else if ((this.cursorItemId != null && "cursor".contentEquals(localName)))
				{
					this.inCursor = false;
				}
				else if (this.cursorItemId != null && "dragItem".contentEquals(localName))
				{
					this.cursorItemId = null;
					this.zoneItemIds = new ArrayList<String>();
				}
				else if (localName.contentEquals("question"))
				{
					this.element.setQuestion(questionText.toString());
					this.questionText = new StringBuilder();
					this.inQuestion = false;
				}
				else if (localName.contentEquals("dragItems"))
				{
					// Folds in the last item's pending scores, which no later dragItem start would
					// add. For example, items with max 5 and max 3 give 5 at the second item's
					// start and 8 here.
					this.minScore += this.pendingMinScore;
					this.maxScore += this.pendingMaxScore;

					this.element.setMinScore(this.minScore);
					this.element.setMaxScore(this.maxScore);
					element.setTargetZones(dropZoneTitles);
					element.setSourceItems(cursorTitles);
				}
			}
		}

	}

	@Override
	public boolean shouldSkip()
	{
		return false;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (this.actionsParser != null)
		{
			this.actionsParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.contentEquals("question"))
		{
			this.inQuestion = true;
		}
		else if ("cursor".contentEquals(localName))
		{
			this.inCursor = true;
		}
		else if ("objectReference".contentEquals(localName))
		{
			if (this.inCursor)
			{
				// The same cursor id under items "A" and "B" gets the title "A, B".
				this.cursorItemId = attributes.getValue("id");
				final String prevValue = this.cursorTitles.get(this.cursorItemId);
				if (!TextUtils.isEmpty(prevValue))
				{
					this.cursorTitles.put(this.cursorItemId, prevValue + ", " + this.dragItemTitle);
				}
				else
				{
					this.cursorTitles.put(this.cursorItemId, this.dragItemTitle);
				}
			}
			else
			{
				// Zone titles are joined the same way, using the title of the latest actionZone.
				this.zoneItemId = attributes.getValue("id");
				this.zoneItemIds.add(this.zoneItemId);
				final String prevValue = this.dropZoneTitles.get(this.zoneItemId);
				if (!TextUtils.isEmpty(prevValue))
				{
					this.dropZoneTitles.put(this.zoneItemId, prevValue + ", " + this.zoneTitle);
				}
				else
				{
					this.dropZoneTitles.put(this.zoneItemId, this.zoneTitle);
				}
			}
		}
		else if ("dragItem".contentEquals(localName))
		{
			this.dragItemTitle = attributes.getValue("title");
			this.currentZone = this.element.new ZoneAction();
			this.currentZone.setDragItemName(this.dragItemTitle);

			// Adds the previous item's pending scores to the totals before this item's zones start
			// new ones.
			minScore += this.pendingMinScore;
			maxScore += this.pendingMaxScore;
			pendingMinScore = 0f;
			pendingMaxScore = 0f;
		}
		else if ("actionZone".contentEquals(localName))
		{
			float score = Constants.parseFloatValue(attributes.getValue("score"));
			boolean iscorrect = Constants.parseBooleanValue(attributes.getValue("isCorrect"));
			this.zoneTitle = attributes.getValue("title");

			// Uses the cursor id read earlier in the same dragItem. The mode attribute is mapped
			// to a ZoneType through fromValue.
			this.currentZone.setDragItemId(this.cursorItemId);
			this.currentZone.setType(DragDropDescription.ZoneType.fromValue(Constants.parseIntValue(attributes.getValue("mode"))));
			this.currentZone.setScore(score);
			this.currentZone.setCorrect(iscorrect);
			this.currentZone.setZoneName(this.zoneTitle);

			// Correct zones raise the item's max, incorrect ones lower its min. Because both start
			// at 0, an incorrect zone with a positive score leaves the min at 0.
			if (iscorrect)
			{
				this.pendingMaxScore = Math.max(this.pendingMaxScore, score);
			}
			else
			{
				this.pendingMinScore = Math.min(score, this.pendingMinScore);
			}
			
			String highlight = attributes.getValue("highlight");
			if (!TextUtils.isEmpty(highlight))
			{
				// The highlight color is parsed only when highlight is true.
				boolean highlightBool = Constants.parseBooleanValue(highlight);
				this.currentZone.setHighlight(highlightBool);
				if (highlightBool) {
					int hiColor = Color.parseColor(Constants.normalizeColorString(attributes.getValue("highlightColor")));
					this.currentZone.setHighlightColor(hiColor);
				}
			}
		}
		else if ("actions".contentEquals(localName) && this.actionsParser == null)
		{
			// The handler receives the opening actions tag so it tracks the block from its root.
			this.actionsParser = new ActionDescriptionHandler<DragDropDescription>(this.document, this);
			this.actionsParser.startElement(uri, localName, qName, attributes);
		}
	}

}
