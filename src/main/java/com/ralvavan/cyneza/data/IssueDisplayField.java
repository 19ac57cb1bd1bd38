/*
 * Maps numeric ids to the issue fields a display can show, and produces each field's text for a
 * given issue. fromId turns a stored id back into a constant, and getDisplayValue reads the name,
 * subtitle metadata, price or formatted publication date, or builds a state label from the issue's
 * content source.
 */
package com.ralvavan.cyneza.data;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import dates.DateFormatUtils;
import app.kiosk3.IssueKioskUtils;
import app.kiosk.download.KioskSource;

public enum IssueDisplayField {
    none(-1),
    name(0),
    subtitle(1),
    date(2),
    price(3),
    state(4);


    int id;
    IssueDisplayField(int id)
    {
        this.id = id;
    }

    /**
     * Linear scan over the values: -1 returns none, and an id with no constant, such as 7, throws
     * IllegalArgumentException.
     */
    public static IssueDisplayField fromId( int id )
    {
        for (IssueDisplayField ids : IssueDisplayField.values())
        {
            if (ids.id == id)
            {
                return ids;
            }
        }
        throw new IllegalArgumentException();
    }


    public String getDisplayValue(Context context, Issue issue)
    {
        switch(this)
        {
            case name : return issue.getName();
            // The metadata value is cast, so it must be a String or absent.
            case subtitle : return (String) issue.getMetaDatas().get("subtitle");
            case price:
                return issue.getPrice();

            case date :
                return DateFormatUtils.format(context, issue.getPublicationDate());
            case state :
                // The state label comes from getPriceLabel on the issue's content source, and it
                // is empty when no such source is found.
                KioskSource issueSource = IssueKioskUtils.findSource(context, new IssueKiosk(issue), SourceInfo.SourceType.CONTENT);
                if( issueSource != null ){
                    return IssueKioskUtils.getPriceLabel(context, issue, issueSource);
                }
                return "";
            // Reached only by none, which always yields an empty string.
            default:
                return "";
        }
    }
}
