/*
 * Describes a menu bar's look and its ordered items. buildMenuBar fills the items according to the
 * document type, its comment settings and whether a reflow reader is available. The lookup methods
 * then scan that list by item type. getBackgroundColor merges a fixed alpha into the configured
 * color.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.framework.utils.annotations.EnumInt;

import app.menu.model.MenuBarItemDescription;
import app.reader.stats.StringRes;
import app.reader.util.ReaderLookup;

import androidx.annotation.ColorInt;

import enums.EnumEntry;

import java.util.ArrayList;
import java.util.List;

public class MenuBarDescription {

    /**
     * Static and shared by every instance; each setHeight call overwrites it.
     */
    public static int              defaultHeight        = 44;
    /**
     * Restricted to the listed entries; the default 0 is BAR_TYPE_STANDARD.
     */
    @EnumInt(entries = {
			@EnumEntry(name = "BAR_TYPE_STANDARD", value=0),
			@EnumEntry(name = "BAR_TYPE_APPLE", value=1),
			@EnumEntry(name = "BAR_TYPE_NONE", value=2)
	})
    private int                    barType              = 0;
    /**
     * Defaults to 1, POSITION_TOP per the entries listed.
     */
    @EnumInt(entries = {
			@EnumEntry(name = "POSITION_BOTTOM", value=0),
			@EnumEntry(name = "POSITION_TOP", value=1)
	})
    private int                    position             = 1;
    private boolean                hidden               = false;
    private boolean                animated             = true;
    
    /**
     * Only the low 24 bits are used by getBackgroundColor; the alpha is replaced there.
     */
    @ColorInt
    private int                    color                = Color.rgb(50, 50, 50);
    private int                    height               = 44;
    private boolean                translucent          = true;
    
    private String                 title                = null;
    private String                 backgroundImage;
    private boolean                enabled              = true;
    private boolean                toggleDisabled;
    /**
     * Kept in insertion order, which is the order buildMenuBar adds items; getItems returns this
     * same list.
     */
    private List<MenuBarItemDescription> items                = new ArrayList<MenuBarItemDescription>();

    /**
     * Create a default MenuBar
     * @return MenuBarDescription
     */
    public static MenuBarDescription createDefaultMenuBar(Context context, AVEDocument document) {
    	return MenuBarDescription.buildMenuBar(context, document, null);
    }

	/**
	 * For a PDF document without comment entries or comments the types come out as 1, 7, 0, 9, 0,
	 * 11, 12, 13, 24, 2, 3, plus 30 when a reflow reader exists. A MAG document gives 1, 7, 0, 11,
	 * 12, 13, 24, 4. Types 0, 9, 2, 3 and 30 get no title.
	 */
	public static MenuBarDescription buildMenuBar(Context context, AVEDocument document, List<DocumentInfo> availablePublications){
		MenuBarDescription description = new MenuBarDescription();
		MenuBarItemDescription item;

		item = new MenuBarItemDescription();
		item.setType(1);
		item.setTitle(context.getString(StringRes.itemType1Title));
		description.addItem(item);

		item = new MenuBarItemDescription();
		item.setType(7);
		item.setTitle(context.getString(StringRes.itemType7Title));
		description.addItem(item);

		MenuBarItemDescription spaceItem = new MenuBarItemDescription();
		spaceItem.setType(9);

		MenuBarItemDescription generalSpaceItem = new MenuBarItemDescription();
		generalSpaceItem.setType(0);

		// For PDF the same generalSpaceItem instance is added twice around the type 9 item, so a
		// change to it affects both positions.
		if(document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			description.addItem(generalSpaceItem);
			description.addItem(spaceItem);
			description.addItem(generalSpaceItem);
		} else {
			description.addItem(generalSpaceItem);
		}

		item = new MenuBarItemDescription();
		item.setType(11);
		item.setTitle(context.getString(StringRes.itemType11Title));
		description.addItem(item);

		item = new MenuBarItemDescription();
		item.setType(12);
		item.setTitle(context.getString(StringRes.itemType12Title));
		description.addItem(item);

		item = new MenuBarItemDescription();
		item.setType(13);
		item.setTitle(context.getString(StringRes.itemType13Title));
		description.addItem(item);

		item = new MenuBarItemDescription();
		item.setType(24);
		item.setTitle(context.getString(StringRes.itemType24Title));
		description.addItem(item);

		// MAG documents only
		if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
			item = new MenuBarItemDescription();
			item.setType(4);
			item.setTitle(context.getString(StringRes.itemType4Title));
			description.addItem(item);
		}

		// Type 20 is added only when comment settings exist and have at least one entry.
		if (document.getCommentSettings() != null && !document.getCommentSettings().getEntries().isEmpty()) {
			item = new MenuBarItemDescription();
			item.setType(20);
			item.setTitle(context.getString(StringRes.itemType20Title));
			description.addItem(item);
		}

		if (document.hasComments()) {
			item = new MenuBarItemDescription();
			item.setType(16);
			item.setTitle(context.getString(StringRes.itemType16Title));
			description.addItem(item);
		}

		// PDF documents only
		if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			item = new MenuBarItemDescription();
			item.setType(2);
			description.addItem(item);

			item = new MenuBarItemDescription();
			item.setType(3);
			description.addItem(item);
		}

		if(ReaderLookup.hasReflowReader(availablePublications)) {
			item = new MenuBarItemDescription();
			item.setType(30);
			description.addItem(item);
		}

		return description;
    }

    public void addItem(MenuBarItemDescription item) {
	    items.add(item);
    }

    /**
     * Stops at the first match; gives the same answer as isItemAvailable except for type 10.
     */
    public boolean hasItemType(int type) {
	    boolean hasItem = false;
    	for(int i = 0; i < items.size() && !hasItem; i++) {
	    	hasItem = type == items.get(i).getType(); 
	    }
	    
	    return hasItem;
    }
    
    /**
     * Returns the first item of that type in list order, or null when none matches.
     */
    public MenuBarItemDescription getItemByType(int type) {
	    MenuBarItemDescription item; 
	    for(MenuBarItemDescription iter:items) {
	    	item = iter;
	    	if(item.getType() == type) {
	    		return item;
	    	}
	    }
	    
	    return null;
    }
    
    public boolean isItemAvailable(int type) {
    	// Type 10 is always reported unavailable, even when such an item has been added.
    	if(type == 10) {
    		return false;
    	}
    	
	    MenuBarItemDescription item;
	    for(int i = 0; i < items.size(); i++) {
	    	item = items.get(i);
	    	if(item.getType() == type) {
	    		return true;
	    	}
	    }
	    
	    return false;
    }

    /**
     * Translucent bars get alpha 0x90, opaque ones 0xff: the default rgb(50, 50, 50) gives
     * 0x90323232 when translucent and 0xFF323232 when not.
     */
    public int getBackgroundColor() {
	    int color;
	    
	    if(translucent) {
	    	color = 0x90 << 24;
	    } else {
	    	color = 0xff << 24;
	    }
	    
	    color |= getColor() & 0x00ffffff;

	    return color;
    }
    
    //Getter

	public String getTitle() {
	    return title;
	}
	
	public int getBarType() {
	    return barType;
	}
	
	public int getColor() {
	    return color;
	}
	
	public int getHeight() {
	    return height;
	}
	
	public List<MenuBarItemDescription> getItems() {
	    return items;
	}
	
	public int getPosition() {
	    return position;
	}
	
	public boolean isHidden() {
	    return hidden;
	}
	
	public boolean isAnimated() {
	    return animated;
	}
	
	public boolean isTranslucent() {
	    return translucent;
	}
		    
    //Setter

    public void setHidden(boolean hidden) {
    	this.hidden = hidden;
    }

	public void setTitle(String title) {
	    this.title = title;
	}

	public void setBarType(int barType) {
		this.barType = barType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setAnimated(boolean animated) {
	    this.animated = animated;
	}

	/**
	 * Also updates the static defaultHeight, so the bar whose height was set last decides it for
	 * all instances.
	 */
	public void setHeight(int height) {
		this.height = height;
		defaultHeight = height;
	}

	public void setPosition(int position) {
	    this.position = position;
	}

	public void setTranslucent(boolean translucent) {
	    this.translucent = translucent;
	}

    // Read from gui.xml's menuBar tag.
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** No document sets it: a tap always toggles the bars. */
    public boolean isToggleDisabled() {
        return toggleDisabled;
    }
}
