/*
 * Shows one bookmark as a list item with a thumbnail, an "added" date line and a delete button.
 * updateModel stores the item and refills the views. A click on delete asks for confirmation in a
 * yes/no dialog. On yes, it first calls the listener set through setOnDeleteButtonClickListener,
 * then dispatches the item's annotation to AnnotationDeleteListener listeners through
 * DispatchListenersManager.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.ColorInt;

import java.io.File;

import app.events.ListenerDispatch1;
import app.events.DispatchListenersManager;

import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

import annotation.markup.AnnotationSearchItem;

public class BookmarkItemView extends AFItem<AnnotationSearchItem>{

	/**
	 * Callback for the owner of this item; it is handed the whole search item.
	 */
	public interface OnDeleteAnnotationItem {
		public void onDelete(AnnotationSearchItem item);
	}
	
	/**
	 * Listener type for the broadcast dispatch; it receives only the IAnnotation inside the item.
	 */
	public interface AnnotationDeleteListener {
		public void onDeleteRequested(IAnnotation annotation);
	}
	private View contentView;
	private TextView dateText;
	private ImageView deleteButton;
	private SimpleDraweeView thumbnail;
	/**
	 * Set by updateModel and read when a delete is confirmed, so updateModel must have run before
	 * the delete button is used.
	 */
	private AnnotationSearchItem annotation = null;

	private OnDeleteAnnotationItem deleteListener = null;
	
	public BookmarkItemView(Context context) 
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated against this view without attaching, so the root's layout params are built for
        // this parent; addView then attaches it once.
        contentView = inflater.inflate(LayoutIds.item_bookmark, BookmarkItemView.this, false);
		addView(contentView);
		thumbnail = (SimpleDraweeView)contentView.findViewById(ViewIds.bookmark_thumb);
		// The date line reuses the annotation_text view id from the bookmark layout.
		dateText = (TextView)contentView.findViewById(ViewIds.annotation_text);
		deleteButton = (ImageView)contentView.findViewById(ViewIds.annotation_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				DialogUtils.showSimpleQuestionDial(getContext(), -1,
							getResources().getString(StringRes.ra_annotation_bookmark_confirm_delete),
					getResources().getString(StringRes.ra_annotations_delete), getResources().getString(StringRes.ra_yes_button), getResources().getString(StringRes.ra_no_button), 
					new DialogUtils.SimpleQuestionListener() 
					{
						@Override
						public void dialogResponse(boolean ok, Object userData) 
						{
							// A "no" or a cancel does nothing, and on "yes" the local listener
							// runs before the broadcast.
							if (ok) {
								notifyDelete();
								
								DispatchListenersManager.getInstance().dispatch1( new ListenerDispatch1<AnnotationDeleteListener>(AnnotationDeleteListener.class) 
								{
									@Override
									public void dispatch(AnnotationDeleteListener listener) 
									{
										listener.onDeleteRequested(annotation.getAnnotation());
									}
								});
							}
						}
						
						@Override
						public void dialogCancelled(Object userData) 
						{
							
						}
					});
			}
		});
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void notifyDelete() 
	{
		if (deleteListener != null) {
			deleteListener.onDelete(annotation); 
		}
	}

	public void setTint(@ColorInt int tintColor, @ColorInt int otherColor) 
	{
		 dateText.setTextColor(tintColor);
		 deleteButton.setColorFilter(tintColor);
	}
	
	@Override
	public void updateModel(AnnotationSearchItem model) 
	{
		annotation = model;
		
		// The model's getText is read as a local file path for the thumbnail.
		thumbnail.setImageURI(Uri.fromFile(new File(annotation.getText())));

		dateText.setText(getResources().getString(StringRes.ra_annotations_added_string) + " " + model.getLabel());
	}

	public void setOnDeleteButtonClickListener(OnDeleteAnnotationItem listener)
	{
		this.deleteListener  = listener;
	}
	


}
