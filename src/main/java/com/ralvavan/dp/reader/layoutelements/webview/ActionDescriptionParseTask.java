/*
 * Parses an XML string of action descriptions in a background task, then executes each parsed
 * action through the web layout element set as listener. External entity and external DTD loading
 * are turned off on the SAX parser before parsing. Any parse failure is printed, and the task
 * still returns whatever actions the handler collected. setListener must be called before
 * completion, because postExecute uses the listener and then drops it.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;
import com.ralvavan.dp.reader.parser.ParentParser;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class ActionDescriptionParseTask extends Task<String, List<AveActionDescription>> implements ParentParser
{
	private WebLayoutElement listener;

	@Override
	public List<AveActionDescription> doInBackground()
	{
		ActionDescriptionHandler handler = new ActionDescriptionHandler<>(null,this);

		try
		{
			// _data is the string given to the constructor; getBytes encodes it with the platform
			// default charset.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(_data.getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			factory.newSAXParser().parse(inputStream, handler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return handler.getActions();
	}

	/**
	 * Each feature is switched off separately, so a parser that rejects one still gets the others
	 * turned off.
	 */
	private static void disableFeature(SAXParserFactory factory, String feature)
	{
		try
		{
			factory.setFeature(feature, false);
		}
		catch (Exception e)
		{
			// feature not supported by this parser implementation
		}
	}

	@Override
	public void postExecute(List<AveActionDescription> result)
	{
		// A null or empty result does nothing and null entries are skipped; the listener is
		// cleared either way, so the task keeps no reference to the element.
		if (result != null && result.size() > 0)
		{
			for (AveActionDescription description : result)
			{
				if (description != null)
				{
					listener.executeAction(description);
				}
			}
		}

		listener = null;
	}

	@Override
	public ParentParser getParent2()
	{
		return null;
	}

	public ActionDescriptionParseTask(String data)
	{
		super(data);

	}

	public void setListener(WebLayoutElement value)
	{
		listener = value;
	}
}
