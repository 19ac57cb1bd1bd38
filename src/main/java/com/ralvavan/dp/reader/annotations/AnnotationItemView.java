/*
 * Renders one annotation search result as a list item. The constructor inflates the item layout
 * once and keeps its child views, and updateModel refills them from an AnnotationSearchItem on
 * each call. The annotation text is quoted and styled by its type. The title and note are joined
 * into HTML for a second text view, and whether a note exists decides how much room the quoted
 * text gets. The model's text is read as a file path for the thumbnail, and its label follows an
 * "added" string on the date line.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.ColorInt;

import java.io.File;

import annotation.markup.AnnotationSearchItem;

import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

public class AnnotationItemView extends AFItem<AnnotationSearchItem>{

	
	protected View container;
	protected TextView annotationText;
	protected TextView noteText;
	protected TextView dateText;
	protected ImageView iconView;
	protected SimpleDraweeView thumbnail;
	protected View notesContainer;
	
	public AnnotationItemView(Context context) 
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with no parent, so layout attributes on the XML root are not applied to the
		// container.
		container = inflater.inflate(LayoutIds.item_annotation, null);
		addView( container );
		thumbnail = (SimpleDraweeView)container.findViewById(ViewIds.annotation_thumb);
		annotationText = (TextView)container.findViewById(ViewIds.annotation_text);
		noteText = (TextView)container.findViewById(ViewIds.note_text);
		dateText = (TextView)container.findViewById(ViewIds.annotation_date);
		notesContainer = container.findViewById(ViewIds.annotation_notes_container); 
		iconView = (ImageView)container.findViewById(ViewIds.action_view_edit_icon);
	}

	/**
	 * Tints the three text views and the edit icon. updateModel later sets the quoted text back to
	 * white, so the tint on that view lasts only until the next updateModel call.
	 */
	public void setTint(@ColorInt int tintColor, @ColorInt int otherColor) 
	{
		annotationText.setTextColor(tintColor);
		noteText.setTextColor(tintColor);
		dateText.setTextColor(tintColor);
		iconView.setColorFilter(tintColor);
	}
	
	@Override
	public void updateModel(AnnotationSearchItem model) 
	{
		IAnnotation annotation = model.getAnnotation();
		
		boolean hasNotes = false;
	
		if (!TextUtils.isEmpty(annotation.getText())) 
		{
			annotationText.setVisibility(View.VISIBLE);
			// Newlines are dropped and the text is wrapped in double quotes, so the spans below
			// cover the quotes too: a, newline, b becomes "ab" with length 4.
			String annoStr = "\"" + annotation.getText().replace("\n", "") + "\"";
			Spannable span = Spannable.Factory.getInstance().newSpannable(annoStr);
			int color = annotation.getColor();
			// Text spans use the annotation color made fully opaque
			if ( AnnotationTypeEnum.HIGHLIGHT == annotation.getType()) {
				// Keeps the RGB bits and forces alpha to 0xFF, so a half-transparent 0x80FF0000
				// becomes 0xFFFF0000.
				int alphaColor = 0xFF000000 | (color & 0x00FFFFFF);
				span.setSpan(new ForegroundColorSpan(alphaColor), 0, annoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if ( AnnotationTypeEnum.UNDERLINE == annotation.getType() )
			{
				span.setSpan(new UnderlineSpan(), 0, annoStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				int alphaColor = 0xFF000000 | (color & 0x00FFFFFF);
				span.setSpan(new ForegroundColorSpan(alphaColor), 0, annoStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if ( AnnotationTypeEnum.CROSS_OUT == annotation.getType() )
			{
				// Cross-outs first brighten the color by 1.5 through scaleLuminosity and then
				// force it opaque. Types other than these three get no span and show in the base
				// text color.
				int alphaColor = 0xFF000000 | (AQColorUtils.scaleLuminosity(color, 1.5f) & 0x00FFFFFF);
				span.setSpan(new StrikethroughSpan(), 0, annoStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				span.setSpan(new ForegroundColorSpan(alphaColor), 0, annoStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			annotationText.setText(span);
		} 
		else {
			annotationText.setVisibility(View.GONE);
		}
		
		// Title and note are joined as HTML, so Html.fromHtml also parses any markup inside
		// either. A title alone gives "<b>Title:</b> ", and a note alone is used as is.
		String html = "";
		
		if (!TextUtils.isEmpty(annotation.getTitle())) {
			html += "<b>" +annotation.getTitle() + ":</b> ";
		}
		
		if (!TextUtils.isEmpty(annotation.getNote())) {
			html += annotation.getNote();
		}
		
		// Each branch sets visibility one way or the other, so a view filled for an earlier item
		// does not keep a container it showed before.
		if (!TextUtils.isEmpty(html)) {
			notesContainer.setVisibility(View.VISIBLE);
			noteText.setText(Html.fromHtml(html));
			
			hasNotes = true;
		} else {
			notesContainer.setVisibility(View.GONE);
		}
		
		
		// Without notes, the quoted text takes the full height and up to 5 lines. With notes, it
		// wraps its content and stops at 3 lines.
		if (!hasNotes) {
			annotationText.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			annotationText.setMaxLines(5);
		} else {
			annotationText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			annotationText.setMaxLines(3);
			
		}
			
		
		String date = String.format("%s %s", getResources().getString(StringRes.ra_annotations_added_string), model.getLabel());
		dateText.setText(date);
		
		// Clears the image from an earlier model before the new file URI is set.
		thumbnail.setImageBitmap(null);
		// White is the base color for any text not covered by a ForegroundColorSpan, and it
		// replaces the color set by setTint.
		annotationText.setTextColor(Color.WHITE);

		// The model's getText is read as a local file path for the thumbnail.
		thumbnail.setImageURI(Uri.fromFile(new File(model.getText())));
	}

}
