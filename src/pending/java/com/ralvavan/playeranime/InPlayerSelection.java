/*
 * Builds a white comic-detail panel entirely in code and shows it for a comic chosen in the
 * player. The constructor creates every view once. The caller then passes the comic and a subtitle
 * to setComic and calls displayComic, which fills the views, starts the cover download and picks
 * which buttons show. Each button casts the context to MainPlayerGL. It either removes the preview
 * layout or sets a result code (0 back to library, 1 buy, 2 next) and exits the player with a
 * comic id. Because the click listeners read the comic field when clicked, they always act on the
 * comic most recently set.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import display.ScreenConfig;

import com.ralvavan.utils.ResourceUtils;

import reader.i18n.LocalStrings;

import java.io.InputStream;
import java.text.NumberFormat;

public class InPlayerSelection extends LinearLayout
{
	/**
	 * Outer card holding the cover, details and close row; it becomes this layout's only child at
	 * the end of the constructor.
	 */
	public LinearLayout root = null;
	private ImageView coverView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView publisherView;
	private TextView pagesView;
	private TextView authorView;
	private TextView priceView;
	private TextView closeButton;
	private TextView backLibraryButton;
	private TextView buyButton;
	private ImageView[] starViews;
	
	private LinearLayout buyRow;
	private TableRow starsRow;
	
	private TextView nextButton;
	
	/**
	 * Null until setComic runs; displayComic returns false while it is null.
	 */
	private ComicDetails comic=null;	
	private String subtitle = "";

	public final boolean ready = true;
	
	/**
	 * Darkens a pressed view by tinting its background with semi-transparent black (SRC_ATOP keeps
	 * the drawable's own alpha) and removes the tint on release, cancel or outside touch. It
	 * returns false so the view still receives the click. The view must have a background
	 * drawable.
	 */
	public static final View.OnTouchListener highlightTouchListener = new View.OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent event) 
	    {            
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				//overlay is black with transparency of 0x77 (119)
				v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				v.setBackgroundDrawable(v.getBackground());
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{
				v.getBackground().setColorFilter(null);
				v.setBackgroundDrawable(v.getBackground());
			}
			return false;
	    }
	};
	
	/**
	 * Turns a pressed TextView's text amber and sets it back to white on release. It casts the
	 * view to TextView, so attach it only to TextViews, and returns false so click listeners still
	 * fire.
	 */
	public static View.OnTouchListener textColorTouchListener = new View.OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
		        TextView textView = (TextView)v;
		        textView.setTextColor(Color.parseColor("#FFB200"));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				TextView textView = (TextView)v;
		        textView.setTextColor(Color.WHITE);
			}
		 
		    return false;
		}
	};
	
	/**
	 * Builds the whole view tree once. Every view is created here, and displayComic only changes
	 * text, images, visibility and listeners.
	 */
	public InPlayerSelection(Context context)
	{
		super(context);
		
		Log.d("PlayerAnime", "Image InPlayerSelection instanciation.");
		root = new LinearLayout(context);
		FrameLayout.LayoutParams param_frame =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		// FrameLayout params are wrapped in MarginLayoutParams so the card can carry a 10-pixel
		// margin on every side.
		MarginLayoutParams param_layout = new ViewGroup.MarginLayoutParams(param_frame);
		param_layout.setMargins(10 ,10 , 10, 10);
		root.setLayoutParams(param_layout);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		topLayout.setOrientation(HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setPadding(10, 10, 10, 10);
		
		
		coverView = new ImageView(context);
		// Fixed 130x180-pixel cover slot; it shows the wait placeholder until displayComic loads a
		// real image.
		coverView.setLayoutParams(new LinearLayout.LayoutParams(130, 180));
		coverView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		coverView.setImageDrawable(ResourceUtils.getDrawable(context, this.getClass(), "com/ralvavan/playeranime/ressources/wait133.png", 0));
		coverView.setPadding(5, 5, 0, 0);
		
		LinearLayout rightLayout = new LinearLayout(context);
		// Weight 1 lets the details column take all width left over beside the cover.
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		rightLayout.setOrientation(VERTICAL);
		rightLayout.setPadding(10, 0, 0, 0);
		
		
		titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
		titleView.setTextColor(0xFF0D2E4A);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.LEFT);
		
		authorView = new TextView(context);
		authorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		authorView.setTextColor(0xFF477EAD);
		authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		authorView.setGravity(Gravity.LEFT);
		
		publisherView = new TextView(context);
		publisherView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		publisherView.setTextColor(Color.BLACK);
		publisherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		publisherView.setGravity(Gravity.LEFT);
		
		//texte inférieur
		starsRow = new TableRow(context);
		// Fixed 128-pixel width, which fits the five stars sized below (5 x 25 = 125 at most).
		starsRow.setLayoutParams(new LinearLayout.LayoutParams(128, LinearLayout.LayoutParams.WRAP_CONTENT));
		starsRow.setBackgroundColor(Color.TRANSPARENT);
	
		subtitleView = new TextView(context);
		subtitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subtitleView.setTextColor(Color.BLACK);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subtitleView.setGravity(Gravity.LEFT);
		
		pagesView= new TextView(context);
		pagesView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pagesView.setTextColor(Color.BLACK);
		pagesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		pagesView.setGravity(Gravity.LEFT);
		
		
		buyRow = new LinearLayout(context);
		buyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buyRow.setOrientation(HORIZONTAL);
		buyRow.setGravity(Gravity.CENTER_VERTICAL);
		buyRow.setPadding(5, 10, 5, 5);
		
		priceView = new TextView(context);
		// Weight 1 makes the price fill the buy row, which pushes the buy button to the right
		// edge.
		priceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		priceView.setTextColor(0xFF477EAD);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		priceView.setTypeface(Typeface.DEFAULT_BOLD);
		priceView.setGravity(Gravity.CENTER);
		
		buyButton= new TextView(context);
		buyButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buyButton.setTextColor(Color.WHITE);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		buyButton.setTypeface(Typeface.DEFAULT_BOLD);
		buyButton.setShadowLayer(1.2f, 1.2f, 1.2f, 0xFF000000);
		buyButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		buyButton.setPadding(5, 3, 10, 3);
		buyButton.setOnTouchListener(textColorTouchListener);
		
		Bitmap iconBitmap = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_blue.png");
		final BitmapDrawable icon = new BitmapDrawable(iconBitmap);
		
		buyButton.setBackgroundDrawable(icon);
		buyButton.setText(LocalStrings.getInstance().getString("inSelection_buy_button"));
		
		buyRow.addView(priceView);
		buyRow.addView(buyButton);
		
		nextButton = new TextView(context);
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		nextButton.setTextColor(Color.WHITE);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nextButton.setTypeface(Typeface.DEFAULT_BOLD);
		nextButton.setShadowLayer(1.2f, 1.2f, 1.2f, 0xFF000000);
		nextButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		nextButton.setPadding(3, 3, 3, 3);
		nextButton.setOnTouchListener(textColorTouchListener);
		nextButton.setText(LocalStrings.getInstance().getString("inSelection_display_next"));
		nextButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_blue.png", 0));
		// Result 2 with the follow comic's id; displayComic makes this button visible only when
		// that id is usable.
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainPlayerGL)getContext()).setResult(2);
				((MainPlayerGL)getContext()).exitPlayer(comic.getFollowComic());
			}
		});
		
		
		rightLayout.addView(titleView);
		rightLayout.addView(authorView);
		rightLayout.addView(publisherView);
		rightLayout.addView(starsRow);
		rightLayout.addView(subtitleView);
		rightLayout.addView(pagesView);
		rightLayout.addView(buyRow);
		rightLayout.addView(nextButton);
		
		topLayout.addView(coverView);
		topLayout.addView(rightLayout);
		
		LinearLayout closeLayout = new LinearLayout(context);
		closeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		closeLayout.setOrientation(HORIZONTAL);
		closeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		closeLayout.setPadding(10, 10, 10, 10);
		
		String back_txt = LocalStrings.getInstance().getString("inSelection_back_librairy");
		backLibraryButton = new TextView(context);
		backLibraryButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		backLibraryButton.setTextColor(0xFF0D2E4A);
		backLibraryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		backLibraryButton.setTypeface(Typeface.DEFAULT_BOLD);
		backLibraryButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		backLibraryButton.setPadding(3, 3, 3, 3);
		backLibraryButton.setText(LocalStrings.getInstance().getString("inSelection_back_librairy"));
		backLibraryButton.setOnTouchListener(highlightTouchListener);
		
		Bitmap iconCloseBitmap = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		BitmapDrawable icon_close = new BitmapDrawable(iconCloseBitmap);
		backLibraryButton.setBackgroundDrawable(icon_close);
		
		closeButton= new TextView(context);
		closeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		closeButton.setTextColor(0xFF0D2E4A);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		closeButton.setTypeface(Typeface.DEFAULT_BOLD);
		closeButton.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		closeButton.setPadding(3, 3, 3, 3);
		closeButton.setText(LocalStrings.getInstance().getString("inSelection_close_window"));
		closeButton.setOnTouchListener(highlightTouchListener);
		
		Bitmap iconCloseBitmap2 = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		BitmapDrawable icon_close2 = new BitmapDrawable(iconCloseBitmap2);
		closeButton.setBackgroundDrawable(icon_close2);
		
		closeLayout.addView(backLibraryButton);
		closeLayout.addView(closeButton);
		
		root.addView(topLayout);
		root.addView(closeLayout);
		
		
		// Two spaces on each side widen the button text inside its background image.
		closeButton.setText("  "+closeButton.getText()+"  ");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainPlayerGL)getContext()).removePreviewLayout();
			}
		});
		

		// Result 0 with the current comic's id sends the user back to the library.
		backLibraryButton.setText("  "+backLibraryButton.getText()+"  ");
		backLibraryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainPlayerGL)getContext()).setResult(0);
		    	((MainPlayerGL)getContext()).exitPlayer(comic.getComicId());
			}
		});
	
		// Narrow screens get 33 pixels of padding under the star row.
		if (ScreenConfig.sourceWidth<320)
			starsRow.setPadding(0, 0, 0, 33);
		
		starViews = new ImageView[5];
		for (int i=0;i<5;i++) {
			starViews[i] = new ImageView(context);
			// Star side is floor(min(width, 320) x 0.4) / 5 in integer division. For width 480
			// this is floor(320 x 0.4) = 128, and 128 / 5 = 25 pixels; for width 240 it is 96 / 5
			// = 19.
			starViews[i].setLayoutParams(new TableRow.LayoutParams((int)(Math.min(ScreenConfig.sourceWidth, 320)*0.4f)/5 ,(int)(Math.min(ScreenConfig.sourceWidth,320)*0.4f)/5));
			starsRow.addView(starViews[i]);
		}
		this.addView(root);
	}
	

	/**
	 * Copies the current comic into the views and returns true. It returns false, and changes
	 * nothing, when no comic has been set. It starts an AsyncTask, so call it from the UI thread.
	 */
	public boolean displayComic()
	{
		if (comic==null) return false;

		buyButton.setTextColor(Color.WHITE);

		// A missing main product id only logs and asks the host to drop the preview; the rest of
		// the method still runs and fills the views.
		if (comic==null || comic.getMainProductId()==null)
		{
			Log.w("displaySelection","comic :"+comic+", main product must be null...");
			((MainPlayerGL)root.getContext()).removePreviewLayout();
		}

		root.setClickable(true);

		if (comic==null)
		{
			((MainPlayerGL)root.getContext()).removePreviewLayout();

			return false;
		}

		root.setClickable(true);
		buyButton.setClickable(true);

		// A non-null image path is fetched as a URL in the background; otherwise the placeholder
		// is restored so a previous comic's cover does not linger.
		if (comic.getImagePath()!=null)
		{
			BitmapUrlLoader urlLoader = new BitmapUrlLoader(coverView);
			urlLoader.execute(comic.getImagePath());
		}
		else
			coverView.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/wait133.png", 0));
		
		float rating = comic.getRating();
		titleView.setText(comic.getTitle());
		subtitleView.setText(subtitle);
		authorView.setText(comic.getArtists());
		publisherView.setText(comic.publisherName);

		// Joins page count and size with " - ", leaving out any part that is zero or less. For
		// example, 48 pages and zaveLength 12,500,000 give "48 " plus the localized "pages" word,
		// then " - 12.5Mo" in an English locale. The size is shown in millions of bytes, and
		// setMaximumIntegerDigits(3) drops higher digits, so 1234.5 prints as 234.5.
		String pagesViewText = "";
		if (comic.getNbPages()>0)
		{
			pagesViewText = comic.getNbPages()+" "+LocalStrings.getInstance().getString("pages");
		}
		if (comic.zaveLength>0)
		{
			if (pagesViewText.length()>0) pagesViewText+=" - ";
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumIntegerDigits(3);
			pagesViewText+=formatter.format((float)(comic.zaveLength)/1000000f)+"Mo";
		}
		pagesView.setText(pagesViewText);

		// Preview mode 1 shows the price and buy row and hides Next. Buying sets result 1 and
		// exits with this comic's id. The listener is replaced on each call.
		if (((MainPlayerGL)root.getContext()).previewMode == 1) {
			priceView.setText(comic.localizedPrice);
			buyRow.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			buyButton.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					((MainPlayerGL)getContext()).setResult(1);
					((MainPlayerGL)getContext()).exitPlayer(comic.getComicId());
				}
			});
			buyButton.setClickable(true);
		} else {
			// Outside preview mode 1 the buy row stays hidden. Next appears only when the follow
			// id is non-null, not empty and not the literal text "null".
			buyRow.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			
			if (comic.getFollowComic()!=null && !comic.getFollowComic().equals("") && !comic.getFollowComic().equals("null")) {
				nextButton.setVisibility(View.VISIBLE);
			}
		}
		
		starsRow.setOnTouchListener(null);
		
		for (int i=0;i<5;i++)
		{
			// Star i is lit when i + 1 <= rating, so fractions round down. For rating 3.5, stars
			// 0-2 are lit and star 3 fails (3 <= 2.5 is false). Rating 0 lights none, and ratings
			// of 5 or more light all five.
			if (i<=rating-1)
				starViews[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/star_jaune_on.png", 0));
			else
				starViews[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/star_jaune_off.png", 0));
		}
		
		return true;
	}
	
	
	/**
	 * Only stores the values; nothing on screen changes until displayComic is called.
	 */
	public void setComic(ComicDetails comic,String subtitle)
	{
		this.comic=comic;
		this.subtitle=subtitle;
	}
	
	/**
	 * Downloads one image from a URL off the UI thread and shows it in the target view. Any
	 * exception during opening or decoding is logged, and null is returned, which onPostExecute
	 * then passes to setImageBitmap.
	 */
	private class BitmapUrlLoader extends AsyncTask<String, Void, Bitmap> 
	{
		ImageView target;
		public BitmapUrlLoader(ImageView target)
		{
			this.target = target;
		}
		
	    @Override
	    protected Bitmap doInBackground(String... params) 
	    {
	        // Only the first parameter is read; extra URLs are ignored.
	        String urldisplay = params[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) 
	    {
	        // Runs on the UI thread, so touching the view here is allowed.
	        target.setImageBitmap(result);
	        
	    }
	}
	

}
