/*
 * Shows one quick annotation as a swipe-to-undo list row. The content view holds an icon tinted
 * from the reader theme and one text line built as HTML from the annotation's title and note. The
 * undo and delete icons get a fixed grey tint. A tap on the content frame reports the row as
 * dismissed to the swipe controller, but only when checkController allows it.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;

import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

public class QuickAnnotationItemView extends UndoItemView<IAnnotation> {

	private ImageView iconView;
	private TextView contentText;
	private UserInterfaceService.Theme readerTheme = null;

	/**
	 * Expects a non-null theme, because setReaderTheme reads its icon colour straight away;
	 * iconView must already have been set by createContentView before that call runs.
	 */
	public QuickAnnotationItemView(Context context,
			SwipeUndoControllerInterface controller, UserInterfaceService.Theme readerTheme) {
		super(context, controller);
		setReaderTheme(readerTheme);
	}

	public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
		this.readerTheme = readerTheme;
		iconView.setColorFilter(readerTheme.getIconColor());
	}

	@Override
	protected View createContentView() {
		// The layout is inflated without a parent, so the row's full-width, wrap-height sizing
		// comes from the layout params set on the next line.
		View contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.quickAnnotationItem, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		iconView = (ImageView) contentView.findViewById(ViewIds.quickAnnotationIcon);
		contentText = (TextView) contentView.findViewById(ViewIds.quickAnnotationText);

		undoIcon.setColorFilter(Color.parseColor("#cccccc"));
		deleteIcon.setColorFilter(Color.parseColor("#cccccc"));

		contentFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkController()) {
					controller.onItemDismissed(QuickAnnotationItemView.this);
				}
			}
		});


		return contentView;
	}

	@Override
	public void setData(IAnnotation data) {
		super.setData(data);

		// The title is shown enlarged and bold with a trailing " :", followed by the note as body
		// text. For title "Ch 1" and note "recap", the row reads "Ch 1 : recap".
		String content = "<big><big><b><font color=color='#1C1C1C'>"+data.getTitle() + " :</font></b></big></big> " + data.getNote();
		contentText.setText(Html.fromHtml(content));
	}

}
