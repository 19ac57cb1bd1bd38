/*
 * Supplies the pages of an image slideshow pager, one ImagesCollectionItem per LEImageDescription,
 * from a list it shares with its caller. Values stored through the setters are pushed into each
 * item every time getView binds it, so changes take effect on the next bind. selectIndex marks one
 * position so that its next bind loads the image synchronously. Every other bind releases the
 * item, unless animation is disabled.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

import java.util.List;

/**
 * Adapter used by ImagesCollectionElement to display ImagesCollectionItems.
 */
public class ImagesCollectionAdapter extends PagerAdapter {
	private Context context;
	private List<LEImageDescription> descriptions;
	private LEImage.DisplayMode animationMode;
	/**
	 * -1 until selectIndex accepts an index.
	 */
	private int selectedIndex;
	/**
	 * Set by selectIndex and cleared by the first getView that binds the selected position, so
	 * only that one bind loads synchronously.
	 */
	private boolean indexChanged;
	private Rect itemPadding;
	private boolean animationDisabled;
	private boolean bestQualityKept;
	private int offsetForCaption;
	private boolean shadowDisplay;
	private String prefixCacheName;

	public ImagesCollectionAdapter(Context context, List<LEImageDescription> descriptions, LEImage.DisplayMode animationMode, boolean bestQualityKept) {
		this.context = context;
		this.descriptions = descriptions;
		this.animationMode = animationMode;
		this.bestQualityKept = bestQualityKept;

		selectedIndex = -1;
		itemPadding = null;
	}

	/**
	 * Out-of-range indexes, including negative ones, are ignored and leave the previous selection
	 * in place.
	 */
	public void selectIndex(int index) {
		if (index >= 0 && index < getCount()) {
			selectedIndex = index;
			indexChanged = true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImagesCollectionItem v = null;
		// A recycled view is reused as is, and the cast throws ClassCastException if it is not an
		// ImagesCollectionItem.
		if (convertView == null) {
			v = new ImagesCollectionItem(context, animationMode);
		} else {
			v = (ImagesCollectionItem) convertView;
		}

        v.setPrefixCacheName(prefixCacheName);
        v.setShadowDisplay(shadowDisplay);
        
		v.createElement();

		if (itemPadding != null) {
			v.setPadding(itemPadding.left, itemPadding.top, itemPadding.right, itemPadding.bottom);
		}

		// Load synchronously when animation is disabled or for the freshly selected item, release the others
		if (animationDisabled || selectedIndex == position && indexChanged) {
			v.setAsyncLoad(false);
			indexChanged = false;
		} else {
			v.releaseElement();
		}

        v.setPagerIndex(position);
        v.setOffsetForCaption(offsetForCaption);
        v.setBestQualityKept(bestQualityKept);
		v.updateModel(descriptions.get(position));

		return v;
	}

	@Override
	public Page getPage(Context context, int index) {
		return null;
	}

	public void setAnimationDisabled(boolean animationDisabled) {
		this.animationDisabled = animationDisabled;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public int getCount() {
		return descriptions.size();
	}

	public void setItemPadding(Rect itemPadding) {
		this.itemPadding = itemPadding;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id stays tied to an image only while the list order is
		// unchanged.
		return position;
	}

    public void setShadowDisplay(boolean shadowDisplay) {
        this.shadowDisplay = shadowDisplay;
    }

    public void setOffsetForCaption(int offsetForCaption)
    {
        this.offsetForCaption = offsetForCaption;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }
}
