/*
 * Shows a full-screen grid of page thumbnails for one document, which arrives through
 * ActivityExtraReference together with an optional theme. onCreate reads the extras, sizes columns
 * by device type, builds the grid, fills it with one PageItem per page of every article and
 * highlights the page named by the ArticleID extra. Tapping a cell finishes with RESULT_OK and the
 * tapped position. Right-to-left documents are shown by mirroring the grid, which each cell
 * undoes.
 */
package com.ralvavan.dp.reader.gui.pelnonix.matriceview;

import view.utils.Pixels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import app.menu.model.MenuBarTheme;

import java.util.ArrayList;
import java.util.List;

import app.reader.stats.ResourceIds;
import view.utils.ViewUtils;

public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener
{

	private GridView gridView;
	private AFGenAdapter<PageItem> adapter;
	private List<PageItem> items;
	private MenuBarTheme background;
	private AVEDocument document;
	private boolean rightToLeft = false;
	private Class<?> itemClass;
	/**
	 * Column width in pixels, read by the cells when they build their views; it stays -1 until
	 * onCreate sets it.
	 */
	public static int columnWidth = -1;
	private String articleId;

	/**
	 * Create a MenuBarTheme according the given {@link Context}
	 */
	public static MenuBarTheme createBackground(Context context)
	{
		MenuBarTheme menuBarTheme = new MenuBarTheme();

		Drawable background = context.getResources().getDrawable(ResourceIds.matriceBackgroundTile);
		menuBarTheme.setBackground(background);
		// The cast requires the tile resource to be a bitmap, which is repeated in both
		// directions.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) menuBarTheme.getBackground();
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		return menuBarTheme;
	}

	/**
	 * Needs columnWidth, itemClass and background already set; the adapter gets the item class and
	 * the still-empty items list, which loadItems fills.
	 */
	protected void setupGrid()
	{
		gridView = new GridView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);

		ViewUtils.applyBackground(gridView, this.background.getBackground());

		gridView.setFastScrollEnabled(true);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setSelector(android.R.color.transparent);
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		if (rightToLeft)
		{
			gridView.setRotationY(180);
		}

		items = new ArrayList<PageItem>();

		adapter = new AFGenAdapter<PageItem>(MatriceViewActivity.this, items, itemClass);
		gridView.setAdapter(adapter);

		setContentView(gridView);

	}

	/**
	 * Per-cell model passed to updateModel, carrying the shared document, theme and reading
	 * direction.
	 */
	class PageItem
	{
		public PageItem(AVEDocument document, Page page, MenuBarTheme background, boolean rightToLeft)
		{
			this.document = document;
			this.page = page;
			this.background = background;
			this.rightToLeft = rightToLeft;
		}
		public AVEDocument document;
		public Page page;
		public MenuBarTheme background;
		public boolean rightToLeft;
	}

	/**
	 * Stores id for the cells' highlight, redraws them and scrolls to the first page with that id.
	 */
	public void selectArticle(String id)
	{
		MatricePageGridItem.currentPageId = id;
		this.adapter.notifyDataSetChanged();

		if (items.size() > 0)
		{
			int position = 0;
			for (PageItem pageItem : items)
			{
				if (pageItem.page.getPageId().equals(id))
				{
					break;
				}
				position++;
			}
			gridView.setSelection(position);
		}
	}

	/**
	 * Pages are collected article by article and appended in one batch, so the adapter is notified
	 * once; with no document the grid stays empty.
	 */
	public void loadItems()
	{
		List<PageItem> backupItems = new ArrayList<MatriceViewActivity.PageItem>();
		if (document != null)
		{
			LayoutSpec layoutSpec = document.getLayoutSpec(this);
			final List<Article> tocContent = document.getArticles();
			for (Article article : tocContent)
			{
				final List<Page> pages = article.getPageList(layoutSpec).getPages();
				for (Page page : pages)
				{
					PageItem item = new PageItem(document, page, this.background, rightToLeft);
					backupItems.add(item);
				}
			}
			items.addAll(backupItems);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
        overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Check the extras
		Intent intent = this.getIntent();
		// Without extras, articleId stays null and rightToLeft false.
		if (intent != null && intent.getExtras() != null)
		{
			articleId = intent.getExtras().getString("ArticleID");
			rightToLeft = intent.getExtras().getBoolean("rightToLeft");
		}

		// Index 0 holds the document and index 1 the theme; without them the activity closes at
		// once.
		Object[] params = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
		if (params == null)
		{
			Log.e("MatriceViewActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
			finish();
			return;
		}
		this.document = (AVEDocument) params[0];
		this.background = (MenuBarTheme) params[1];
		if (this.background == null)
		{
			this.background = createBackground(this);
		}

		// Phones get 160 dp columns and the base cell; every other device type gets 220 dp columns
		// and the tablet cell.
		if (DeviceUtils.getDeviceType(MatriceViewActivity.this) == DeviceUtils.DeviceType.PHONE)
		{
			columnWidth = Pixels.toPixels(160);
			itemClass = MatricePageGridItem.class;
		}
		else
		{
			columnWidth = Pixels.toPixels(220);
			itemClass = MatricePageGridItemForTablet.class;
		}

		// setupGrid needs columnWidth and itemClass, and selectArticle searches the items
		// loadItems has just added.
		setupGrid();
		loadItems();
		selectArticle(articleId);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Intent newItem = new Intent();
		// The result carries the clicked grid position as an int under ArticleID.
		newItem.putExtra("ArticleID", position);
		setResult(RESULT_OK, newItem);
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
