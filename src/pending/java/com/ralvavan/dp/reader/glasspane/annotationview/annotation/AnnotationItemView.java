/*
 * Renders one annotation search result as a swipe-to-undo row. The row shows the quoted annotation
 * text styled by annotation type, a bold title with the note, a page label, and a cover image read
 * from a file path. createContentView inflates the layout and caches the child views that setData
 * and applyTheme later fill, so it must run before either of them. A tap on the content frame
 * reports the row as dismissed to the controller when checkController allows it. Equality between
 * rows is decided by the search item each holds.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

import annotation.markup.AnnotationSearchItem;

public class AnnotationItemView extends UndoItemView<AnnotationSearchItem> {

	protected SimpleDraweeView coverImage;
	protected ImageView iconView;
	protected TextView quoteText;
	protected TextView noteText;
	protected TextView pageText;
	protected View divider;
	
	public AnnotationItemView(Context context, SwipeUndoControllerInterface controller) {
		super(context, controller);
	}


	@Override
	protected View createContentView() {

		// inflate the view
		View rootLayout = LayoutInflater.from(getContext()).inflate(LayoutIds.annotationItem, null);

		coverImage = (SimpleDraweeView) rootLayout.findViewById(ViewIds.annotationCover);
		quoteText = (TextView) rootLayout.findViewById(ViewIds.annotationQuote);
		noteText = (TextView) rootLayout.findViewById(ViewIds.annotationNote);
		pageText = (TextView) rootLayout.findViewById(ViewIds.annotationPage);
		divider = rootLayout.findViewById(ViewIds.annotationDivider);

		iconView = (ImageView) rootLayout.findViewById(ViewIds.annotationIcon);
		
		contentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkController()) {
					controller.onItemDismissed(AnnotationItemView.this);
				}
			}
		});

		return rootLayout;
	}

	@Override
	public void applyTheme(UserInterfaceService.Theme theme) {
		// The quote, note, page label and icon all take the theme's text colour.
		int foregroundColor = theme.getTextColor();
		quoteText.setTextColor(foregroundColor);
		noteText.setTextColor(foregroundColor);
		pageText.setTextColor(foregroundColor);
		iconView.setColorFilter(foregroundColor);
	}
	
	@Override
	public void setData(AnnotationSearchItem data) {
		super.setData(data);

		IAnnotation annotation = data.getAnnotation();
		
		// annotation text
		if (!TextUtils.isEmpty(annotation.getText())) {
			quoteText.setVisibility(VISIBLE);
			
			// Line breaks are removed without adding a space, and the result is wrapped in double
			// quotes, so "ab\ncd" becomes "\"abcd\"".
			String text = annotation.getText().replace("\n", "");
			// add double quotes
			text = "\"" + text + "\"";
			
			Spannable spannableText = Spannable.Factory.getInstance()
					.newSpannable(text);
			
			// Colours are made opaque by keeping the low 24 bits and setting the alpha to 0xff, so
			// 0x80FF0000 becomes 0xFFFF0000. Only highlight, underline and cross-out get spans;
			// other types show plain text.
			int color = annotation.getColor();
			if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT) {
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						color & 0xffffff | 0xff000000);
				// The highlight span is exclusive at both ends, while the underline and cross-out
				// spans are inclusive; the flags only matter if text is later inserted at the span
				// edges.
				spannableText.setSpan(colorSpan, 0, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			} else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE) {
				UnderlineSpan underlineSpan = new UnderlineSpan();
				spannableText.setSpan(underlineSpan, 0, text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						color & 0xffffff | 0xff000000);
				spannableText.setSpan(foregroundColorSpan, 0,
						text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
			} else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT) {
				// Cross-out text uses the colour with its luminosity scaled by 1.5 before it is
				// made opaque, unlike the other two styles.
				int scaledColor = AQColorUtils.scaleLuminosity(color, 1.5f);
				scaledColor = scaledColor & 0xffffff | 0xff000000;
				
				StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
				spannableText.setSpan(strikethroughSpan, 0, text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						scaledColor);
				spannableText.setSpan(foregroundColorSpan, 0,
						text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			quoteText.setText(spannableText);
		}
		else {
			// With no annotation text, the quote view is hidden and no spans are built.
			quoteText.setVisibility(GONE);
		}
		
		// annotation title
		String annotationTitle = "";
		if (!TextUtils.isEmpty(annotation.getTitle())) {
			// A title is made bold and followed by a colon and a space, so title "Idea" with note
			// "check this" gives "<b>Idea:</b> check this".
			annotationTitle = "<b>" + annotation.getTitle() + ":</b> ";
		}
		
		// annotation note
		String annotationNote = "";
		if (!TextUtils.isEmpty(annotation.getNote())) {
			annotationNote = annotation.getNote();
		}
		
		// Format HTML Text
		String noteString = annotationTitle + annotationNote;
		// When both title and note are empty, the divider is hidden and the quote gets the full
		// height with up to five lines. Otherwise the quote wraps its content and is cut to three
		// lines.
		if (TextUtils.isEmpty(noteString)) {
			// Adjust height if note empty
			divider.setVisibility(GONE);
			noteText.setText("");
			
			quoteText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			quoteText.setMaxLines(5);
			
		} else {
			divider.setVisibility(VISIBLE);
			// noteText is cleared above when there is nothing to show, so a reused row does not
			// keep its previous text.
			noteText.setText(Html.fromHtml(noteString));
			
			quoteText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			quoteText.setMaxLines(3);
		}

		// page label
		pageText.setText(String.format("%s %s", getResources().getString(
				StringRes.pageLabel), data.getLabel()));

		// The bitmap is cleared first so that a reused row does not keep the previous cover.
		coverImage.setImageBitmap(null);
		// This runs after applyTheme and keeps the theme colour for the quote, taken from the
		// page label; span colours still apply over it.
		quoteText.setTextColor(pageText.getTextColors());
		
		// data.getText() is used as a local file path for the cover image, not as the annotation
		// text.
		Uri imageUri = Uri.fromFile(new File(data.getText()));
		
		coverImage.setImageURI(imageUri);
	}

	@Override
	public boolean equals(Object o) {
		// Two rows are equal when they hold equal search items. This row must hold data, because
		// getData() is dereferenced here.
		return o != null && o instanceof AnnotationItemView && getData().equals(((AnnotationItemView) o).getData());
	}

}
