package com.ralvavan.cyneza.view.detailview.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kiosk.catalog.ProductItem;
import app.kiosk5.ProductProvider;
import callback.ProductCallback;

import com.ralvavan.cyneza.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.dp.kioskkit.model.Product;

import res.KioskSearchLayouts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subscription offers of a title, or of a list of SKUs, one SubscriptionItemView row each (the
 * subscription sheet's list). A row starts the purchase when tapped.
 */
public class SubscriptionNewListView extends FrameLayout {

    private final List<ProductItem> items = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private String fromView;

    public SubscriptionNewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(KioskSearchLayouts.subscription_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((SubscriptionItemView) holder.itemView).updateModel(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the offers of the title (its bundle id asks the store for them, as the issue buttons
     * do).
     */
    public void setTitleId(String titleId) {
        load(Collections.singletonList(titleId));
    }

    public void setSkuList(List<String> skus) {
        if (skus != null) {
            load(skus);
        }
    }

    /**
     * The screen the sheet was opened from.
     */
    public void setFromView(String fromView) {
        this.fromView = fromView;
    }

    /**
     * A failed request leaves the list as it was.
     */
    private void load(List<String> productIds) {
        new ProductProvider(getContext()).fetchProducts(productIds, new ProductCallback() {
            @Override
            public void onProducts(String name, List<Product> products) {
                items.clear();
                for (Product product : products) {
                    items.add(new ProductItem(product));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String message) {
            }
        });
    }
}
