/*
 * Web cell: bindCellViewItem keeps the item, blocks touches when the model is locked, shows the
 * centred progress bar if enabled and loads the page url. The chrome client hides the bar once
 * loading completes. setCellViewItem only stores the item, which the click listener passes to the
 * item's listener.
 */
package com.ralvavan.stitch.presentation.view.cellview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.RaldaViaViewModel;

/**
 * Web cell: a bound item's page loads in the cell's web view, with a progress bar over it until
 * the page is loaded. A locked page is shown but takes no touches. An item that is only kept
 * (setCellViewItem) is not loaded; a tap on the cell hands it to its listener.
 */
public class RaldaViaView extends CellViewBase<RaldaViaViewModel> {

    protected final WebView webView;
    protected final ProgressBar progressBar;
    private boolean progressBarEnabled = true;
    private CellViewItem<RaldaViaViewModel> cellViewItem;

    public RaldaViaView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress comes in percent, and only a finished load hides the bar, so partial
                // updates leave it showing.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Created after the chrome client is set; the callback reads this field only when progress
        // arrives, and it is assigned by then.
        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound item, or an item without a listener, a tap does nothing.
                if (cellViewItem != null && cellViewItem.getListener() != null) {
                    cellViewItem.getListener().onCellViewItem(cellViewItem);
                }
            }
        });
    }

    public void setWebClientListener(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setEnableProgressBar(boolean enabled) {
        progressBarEnabled = enabled;
        // Disabling hides a bar that is already showing; enabling does not show it until the next
        // bind.
        if (!enabled) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setCellViewItem(CellViewItem<RaldaViaViewModel> cellViewItem) {
        this.cellViewItem = cellViewItem;
    }

    @Override
    public void bindCellViewItem(CellViewItem<RaldaViaViewModel> cellViewItem) {
        setCellViewItem(cellViewItem);
        final boolean locked = cellViewItem.getModel().isLocked();
        // Returning true consumes every touch, so a locked page can't be scrolled or clicked. A
        // new listener on each bind makes a reused cell follow the new item's flag.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                return locked;
            }
        });
        if (progressBarEnabled) {
            progressBar.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(cellViewItem.getModel().getPageUrl());
    }
}
