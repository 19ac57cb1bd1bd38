/*
 * Debug side panel for the reader: a tree of labelled menu items, each with an optional action, is
 * kept in static lists and shown through a tree list view. buildMenu adds fixed items directly and
 * registers providers. DebugPanel.rebuild clears both lists, reruns buildMenu, calls every
 * provider's populate with the current context, document and engine, then stores a MenuItemAdapter
 * over the roots in a static field. The DebugPanel constructor reads that field, so rebuild must
 * run first, and createView keeps that order. Tapping a row looks up its MenuItem2 and runs its
 * action; items without an action only group children.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import imagecache.ImageCacheProvider;
import app.treelist.AbstractTreeAdapter;
import app.treelist.AnimatedTreeListView;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.debug.ReaderLocationsListActivity;
import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.engine.navigation.EdgeSide;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.CarouselDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.debug.MaterialColorHightlightDebugActivity;
import com.ralvavan.utils.debug.ModelEditor;
import com.ralvavan.utils.debug.PureWebViewActivity;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapManager;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapPool;
import slide.SlidingPanel;

import java.util.ArrayList;
import java.util.List;

public class DebugBar
        extends Glasspane.GlasspaneBar {
    /**
     * Top-level items of the menu. The list is static, so every DebugBar shares it, and it is
     * refilled whenever DebugPanel.rebuild runs.
     */
    protected static List<MenuItem2> sRootItems = new ArrayList();

    /**
     * Providers registered by buildMenu. Rebuild runs them after the fixed items are added, so
     * their items come after those items in each list.
     */
    protected static List<DebugProvider> sProviders = new ArrayList();
    /**
     * Built once, lazily, by createView. The other overrides use it and assume createView has
     * already run.
     */
    protected DebugPanel panel;

    /**
     * Fixed items are added in call order, but providers add theirs only later, when rebuild calls
     * populate. The root order therefore ends as Crash, Toggle test, FooBar, Memory and Debug
     * modes, followed by LayoutContainer, AnimatedImage, Colors, WebViews, Locations and GUI model
     * editors. Calling this without first clearing sRootItems and sProviders appends a second copy
     * of everything.
     */
    public static void buildMenu() {
        addItem(null, "Crash", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(MenuItem2 menuItem)
            {
                // The panel's click listener does not catch this exception, so it propagates out
                // of the item click.
                throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: (\u256f\u00b0\u25a1\u00b0\uff09\u256f\ufe35 \u253b\u2501\u253b");
            }
        });
        addItem(null, "Toggle test: false", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(MenuItem2 menuItem)
            {
                // The state lives only in the label and is read back from its suffix: "Toggle
                // test: false" becomes "Toggle test: true", and the next click turns it back.
                String str = menuItem.label.endsWith("false") ? "Toggle test: true" : "Toggle test: false";
                // Both the stored label and the bound row view are updated. The text changes on
                // screen at once and also survives the row being rebound, because createView reads
                // mi.label.
                menuItem.label = str;
                ((TextView)menuItem.view).setText(str);
            }
        });
        // A folder item. Its null action makes row clicks do nothing; it only holds the two
        // children below.
        final MenuItem2 fooBar = addItem(null, "FooBar", null);
        addItem(fooBar, "Show google.com FooBar", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(MenuItem2 menuItem)
            {
                // Hands DispatchListenersManager an onEventFlags call with code 20 for
                // ReaderEventCallback listeners.
                DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class)
                {
                    @Override
                    public void dispatch(ReaderEventCallback callback) {
                        callback.onEventFlags(20, true, true, null);
                    }
                });
            }
        });
        addItem(fooBar, "Toggle FooBar", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(MenuItem2 menuItem)
            {
                DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class)
                {
                    @Override
                    public void dispatch(ReaderEventCallback callback)
                    {
                        // Sends the same event code through onEvent, with no flags.
                        callback.onEvent(20, null);
                    }
                });
            }
        });


        // Providers run at rebuild time, so engine is the ReaderView given to rebuild. The actions
        // act on whichever container is current when they are clicked.
        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, ReaderView engine)
            {
                MenuItem2 parent = DebugBar.addItem(null, "LayoutContainer", null);
                DebugBar.addItem(parent, "Hard refresh (with destroy)", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        LayoutContainer activeLayoutContainer = engine.getCurrentLayoutContainer();
                        if (activeLayoutContainer != null)
                        {
                            // The page model is read before unload and destroy and is fed back
                            // through updateModel, so the container is rebuilt from the same page.
                            // The sequence is unload, destroy, reapply the model, preload, reset
                            // the page index, start.
                            Page model = activeLayoutContainer.getPageModel();

                            activeLayoutContainer.unload(EdgeSide.NONE);
                            activeLayoutContainer.destroy();
                            activeLayoutContainer.updateModel(model);
                            activeLayoutContainer.preloadWithDirection(EdgeSide.NONE);
                            activeLayoutContainer.initPageIndex();
                            activeLayoutContainer.start();
                        }
                    }
                });
                DebugBar.addItem(parent, "Soft refresh", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        LayoutContainer activeLayoutContainer = engine.getCurrentLayoutContainer();
                        if (activeLayoutContainer != null)
                        {
                            activeLayoutContainer.getPageModel();

                            // Unlike the hard refresh, the container is neither destroyed nor
                            // given its model again. It is only unloaded, has its page index reset
                            // and is restarted.
                            activeLayoutContainer.unload(EdgeSide.NONE);
                            activeLayoutContainer.initPageIndex();
                            activeLayoutContainer.start();
                        }
                    }
                });
            }
        });

        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(final Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                DebugBar.MenuItem2 parent = DebugBar.addItem(null, "AnimatedImage", null);
                DebugBar.addItem(parent, "Test Activity", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Scans every element of the current container and keeps the last
                        // CarouselDescription found, since the loop never breaks. With two
                        // carousels, the later one in getLayoutElements order is shown.
                        CarouselDescription toShow = null;
                        for (LayoutElement layoutElement2D : engine.getCurrentLayoutContainer().getLayoutElements())
                        {
                            if (layoutElement2D.getLayoutElementDescription() instanceof CarouselDescription) {
                                toShow = (CarouselDescription)layoutElement2D.getLayoutElementDescription();
                            }
                        }
                        if (toShow != null)
                        {
                            Intent intent = new Intent(context, AnimatedImageViewTest.class);
                            // The description travels as an Intent extra, which requires
                            // CarouselDescription to be Serializable or Parcelable for this
                            // putExtra call to compile.
                            intent.putExtra(AnimatedImageViewTest.EXTRA_IMAGE_DESCRIPTION, toShow);
                            context.startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(context, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Memory folder. The providers below capture it and attach their items under it when
        // rebuild runs them.
        DebugBar.MenuItem2 memoryParent = DebugBar.addItem(null, "Memory", null);
        DebugBar.addItem(memoryParent, "Heap usage", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(DebugBar.MenuItem2 menuItem)
            {
                // totalMemory is the heap currently reserved, maxMemory is the ceiling the heap
                // may grow to, and freeMemory is the unused part of the reserved heap. Used bytes
                // are therefore total minus free.
                Log.d("DEBUG", "heapSize = " + Runtime.getRuntime().totalMemory());
                Log.d("DEBUG", "heapMaxSize = " + Runtime.getRuntime().maxMemory());
                Log.d("DEBUG", "heapFreeSize = " + Runtime.getRuntime().freeMemory());
            }
        });



        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, ReaderView engine)
            {
                // A nested folder under Memory. Both of its actions work on the BitmapCache
                // singleton obtained with the provider's context.
                DebugBar.MenuItem2 parent = DebugBar.addItem(memoryParent, "OldBitmapCache", null);
                DebugBar.addItem(parent, "Dump stats", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        BitmapCache.getInstance(context).dumpStats();
                    }
                });
                DebugBar.addItem(parent, "Clear cache", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        BitmapCache.getInstance(context).clear();
                    }
                });
            }
        });




        // A static folder. Its actions call the bitmap pool and manager singletons directly and
        // need neither the document nor the engine.
        DebugBar.MenuItem2 bmmItem = DebugBar.addItem(memoryParent, "BitmapManager", null);

        DebugBar.addItem(bmmItem, "Clear bin", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(DebugBar.MenuItem2 menuItem)
            {
                BitmapPool.getInstance().clear();
            }
        });
        DebugBar.addItem(bmmItem, "Evict all cache", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(DebugBar.MenuItem2 menuItem)
            {
                BitmapManager.evictAll();
            }
        });
        DebugBar.addItem(bmmItem, "Log stats", new DebugBar.MenuAction()
        {
            @Override
            public void onClick2(DebugBar.MenuItem2 menuItem)
            {
                BitmapManager.logStats();
            }
        });



        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, ReaderView engine)
            {
                DebugBar.MenuItem2 p = DebugBar.addItem(memoryParent, "Fresco", null);

                DebugBar.addItem(p, "Stats", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Logs the entry count and byte size of both the decoded bitmap cache and
                        // the encoded cache, taken from the ImageCacheProvider factory.
                        Log.d("FRESCO", "Counting mem bitmap " + ImageCacheProvider.getCacheFactory().getBitmapCache().getCount() + " elems, " + ImageCacheProvider.getCacheFactory().getBitmapCache().getSizeInBytes() + " bytes, ");
                        Log.d("FRESCO", "Encoded counting mem cache " + ImageCacheProvider.getCacheFactory().getEncodedCache().getCount() + " elems, " + ImageCacheProvider.getCacheFactory().getEncodedCache().getSizeInBytes() + " bytes");
                    }
                });
                DebugBar.addItem(p, "Clear and GC", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // The caches are cleared before System.gc so that the bitmaps they release
                        // are candidates for that collection request.
                        ImageCacheProvider.getPipeline().clearCaches();
                        System.gc();
                        Log.d("DEBUG", "Fresco caches cleared.");
                    }
                });
            }
        });






        // memoryParent is passed in so that the tester's folder lands under Memory when populate
        // runs.
        registerProvider(new LimitTester(memoryParent));




        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                DebugBar.addItem(memoryParent, "LE Usage", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Adds up the reported memory size of every element in the current
                        // container. Zero sizes are logged on their own line but still counted.
                        // For example, sizes 100, 0 and 300 log one zero line and "Memory sum: 400
                        // bytes over 3 LEs."
                        long sum = 0L;
                        for (LayoutElement ile : engine.getCurrentLayoutContainer().getLayoutElements())
                        {
                            long les = ile.getLayoutElementDescription().getStatus().getMemorySize();
                            sum += les;
                            if (les == 0L) {
                                Log.d("DEBUG", ile + "\t\t\treported as 0 size, you liar.");
                            } else {
                                Log.d("DEBUG", ile + "\t\t\t" + les);
                            }
                        }
                        Log.d("DEBUG", "Memory sum: " + sum + " bytes over " + engine.getCurrentLayoutContainer().getLayoutElements().size() + " LEs.");
                    }
                });
            }
        });



        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                // Colors is a root item, added by its provider after all fixed root items.
                DebugBar.addItem(null, "Colors", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        context.startActivity(new Intent(context, MaterialColorHightlightDebugActivity.class));
                    }
                });
            }
        });



        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                DebugBar.addItem(null, "WebViews", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Only WebDescription elements of the current page model are offered. The
                        // list is captured once per click, so the dialog shows the page as it was
                        // when opened.
                        List<LayoutElementDescription> lesd = engine.getCurrentLayoutContainer().getPageModel().getElements();
                        List<WebDescription> wds = new ArrayList();
                        for (LayoutElementDescription l : lesd) {
                            if ((l instanceof WebDescription)) {
                                wds.add((WebDescription)l);
                            }
                        }
                        // A Spinner subclass whose instance initializer installs an adapter over
                        // wds. getView reuses convertView as a TextView, which holds because this
                        // adapter creates nothing else, and shows each item's toString.
                        final Spinner spinner = new Spinner(context)
                        {
                            {
                                setAdapter(new BaseAdapter()
                                {
                                    @Override
                                    public View getView(int index, View view, ViewGroup parent)
                                    {
                                        TextView text = (TextView)view;
                                        if (text == null) {
                                            text = new TextView(context);
                                        }
                                        text.setText(getItem(index).toString());

                                        return text;
                                    }

                                    @Override
                                    public int getCount()
                                    {
                                        return wds.size();
                                    }

                                    @Override
                                    public Object getItem(int id)
                                    {
                                        return wds.get(id);
                                    }

                                    @Override
                                    public long getItemId(int position)
                                    {
                                        // Ids come from hashCode, so two descriptions with equal
                                        // hashes share an id.
                                        return getItem(position).hashCode();
                                    }
                                });
                            }
                        };
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle("Select webview");
                        alert.setView(spinner);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // getSelectedItem returns null when wds is empty; OK then just
                                // closes the dialog without opening anything.
                                WebDescription selectedMotion = (WebDescription)spinner.getSelectedItem();
                                if (selectedMotion == null) {
                                    return;
                                }
                                Intent intnt = new Intent(context, PureWebViewActivity.class);
                                String url = selectedMotion.getFileSource().getAbsoluteFilePath();
                                if ((selectedMotion.getFileSource().getType() == Constants.FileSourceType.File) || (selectedMotion.getFileSource().getType() == Constants.FileSourceType.Folder)) {
                                    url = "file://" + url;
                                }
                                // The URL is handed to PureWebViewActivity under the key
                                // extra_url.
                                intnt.putExtra("extra_url", url);
                                context.startActivity(intnt);
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                });
            }
        });
        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(final Context context, String page, final AVEDocument doc, final ReaderView engine)
            {
                DebugBar.MenuItem2 p = DebugBar.addItem(null, "Locations", null);

                DebugBar.addItem(p, "Anchors", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        List<ReaderLocation> locations = new ArrayList<>();

                        // Adds one AnchorLocation per key of the document's anchor map, in that
                        // key set's iteration order.
                        for (String anchorId : doc.getAnchors().keySet()) {
                            locations.add(new AnchorLocation(anchorId));
                        }
                        // ReaderLocationsListActivity gets its data through static fields, not
                        // Intent extras, so all three must be set before startActivity. Each click
                        // overwrites whatever an earlier click left.
                        ReaderLocationsListActivity.locations = locations;
                        ReaderLocationsListActivity.document = doc;
                        ReaderLocationsListActivity.engine = engine;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });

                DebugBar.addItem(p, "Scenes", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        List<ReaderLocation> locations = new ArrayList<>();

                        // Adds one SceneLocation per scene frame key, then hands the list over the
                        // same way as Anchors.
                        for (String scenesId : doc.getSceneFrames().keySet()) {
                            locations.add(new SceneLocation(scenesId));
                        }

                        ReaderLocationsListActivity.locations = locations;
                        ReaderLocationsListActivity.document = doc;
                        ReaderLocationsListActivity.engine = engine;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });
                DebugBar.addItem(p, "Elements", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        List<ReaderLocation> locations = new ArrayList<>();
                        // Walks every page of every article, loading each one with getPage, and
                        // adds one ElementLocation per element id. Ids repeated across pages
                        // produce repeated entries.
                        for (Article art : doc.getArticles())
                        {
                            int nbPages = art.getPageCount();
                            for (int pageIndex = 0; pageIndex < nbPages; pageIndex++)
                            {
                                for (LayoutElementDescription led : art.getPage(context, pageIndex).getElements()) {
                                    locations.add(new ElementLocation(led.getId()));
                                }
                            }
                        }
                        ReaderLocationsListActivity.locations = locations;
                        ReaderLocationsListActivity.document = doc;
                        ReaderLocationsListActivity.engine = engine;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });
            }
        });
        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(final Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                // Each editor hands ModelEditor a target object and a refresher through its static
                // fields before starting it. The context must be a ReaderActivity, or the cast
                // throws ClassCastException.
                DebugBar.MenuItem2 parent = DebugBar.addItem(null, "GUI model editors (glasspane only)", null);

                DebugBar.addItem(parent, "Menu bar", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        ModelEditor.sRef = ((ReaderActivity)context).getGlasspane().menuBarDescription;
                        // The refresher recreates the glasspane from the activity.
                        ModelEditor.sRefresher = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ReaderActivity)context).recreateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });
                DebugBar.addItem(parent, "Browse bar", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Same handoff as Menu bar, with the browse bar's description as the
                        // target.
                        ModelEditor.sRef = ((ReaderActivity)context).getGlasspane().pelnoNixDescription;
                        ModelEditor.sRefresher = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ReaderActivity)context).recreateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });
                DebugBar.addItem(parent, "LE in current layout container", new DebugBar.MenuAction()
                {
                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // The container is captured at click time. The refresher below acts on
                        // that container even if a different one is current when it runs.
                        final LayoutContainer currentLayoutContainer = engine.getCurrentLayoutContainer();
                        final List<LayoutElementDescription> lesd = currentLayoutContainer.getPageModel().getElements();

                        final Spinner spinner = new Spinner(context)
                        {
                            {
                                setAdapter(new BaseAdapter()
                                {
                                    @Override
                                    public View getView(int index, View view, ViewGroup parent)
                                    {
                                        TextView text = (TextView)view;
                                        if (text == null) {
                                            text = new TextView(context);
                                        }
                                        text.setText(getItem(index).toString());

                                        return text;
                                    }

                                    @Override
                                    public int getCount()
                                    {
                                        return lesd.size();
                                    }

                                    @Override
                                    public Object getItem(int id)
                                    {
                                        return lesd.get(id);
                                    }

                                    @Override
                                    public long getItemId(int position)
                                    {
                                        return getItem(position).hashCode();
                                    }
                                });
                            }
                        };
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle("Select layout element");
                        alert.setView(spinner);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The selected description object itself becomes the edit target.
                                // It belongs to the page model that the refresher reads back and
                                // reapplies.
                                ModelEditor.sRef = spinner.getSelectedItem();
                                ModelEditor.sRefresher = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Same hard refresh sequence as in the LayoutContainer
                                        // menu: save the model, unload and destroy, reapply the
                                        // model, then preload, reindex and start.
                                        LayoutContainer activeLayoutContainer = currentLayoutContainer;
                                        if (activeLayoutContainer != null)
                                        {
                                            Page model = activeLayoutContainer.getPageModel();

                                            activeLayoutContainer.unload(EdgeSide.NONE);
                                            activeLayoutContainer.destroy();
                                            activeLayoutContainer.updateModel(model);
                                            activeLayoutContainer.preloadWithDirection(EdgeSide.NONE);
                                            activeLayoutContainer.initPageIndex();
                                            activeLayoutContainer.start();
                                        }
                                    }
                                };
                                context.startActivity(new Intent(context, ModelEditor.class));
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                });
            }
        });

        // A static folder. The provider below fills it with one toggle per EngineConfig flag, each
        // labelled with the flag's value at rebuild time.
        final MenuItem2 modeItem = DebugBar.addItem(null, "Debug modes", null);
        registerProvider(new DebugProvider()
        {
            @Override
            public void populate(final Context context, String page, AVEDocument doc, final ReaderView engine)
            {
                DebugBar.addItem(modeItem, "Guided reading : " + EngineConfig.guidedReading, new DebugBar.MenuAction()
                {
                    private final String label = "Guided reading : ";



                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // XOR with true flips the static flag. The label and row text are rebuilt
                        // from the new value, and the current container is invalidated so it
                        // redraws.
                        EngineConfig.guidedReading ^= true;
                        menuItem.label = ("Guided reading : " + EngineConfig.guidedReading);



                        ((TextView)menuItem.view).setText("Guided reading : " + EngineConfig.guidedReading);

                        FrameLayout lp = engine.getCurrentLayoutContainer();
                        if (lp != null) {
                            lp.invalidate();
                        }
                    }
                });
                DebugBar.addItem(modeItem, "Mask : " + EngineConfig.mask, new DebugBar.MenuAction()
                {
                    private final String label = "Mask : ";



                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Same toggle as guided reading, applied to the mask flag.
                        EngineConfig.mask ^= true;
                        menuItem.label = ("Mask : " + EngineConfig.mask);



                        ((TextView)menuItem.view).setText("Mask : " + EngineConfig.mask);

                        FrameLayout lp = engine.getCurrentLayoutContainer();
                        if (lp != null) {
                            lp.invalidate();
                        }
                    }
                });
                DebugBar.addItem(modeItem, "Enrichments info : " + EngineConfig.enrichmentsInfo, new DebugBar.MenuAction()
                {
                    private final String label = "Enrichment's info : ";



                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Flips like the other toggles, but instead of invalidating one container
                        // it asks the engine to prepare the neighbouring containers again.
                        EngineConfig.enrichmentsInfo ^= true;
                        menuItem.label = ("Enrichment's info : " + EngineConfig.enrichmentsInfo);



                        ((TextView)menuItem.view).setText("Enrichment's info : " + EngineConfig.enrichmentsInfo);

                        engine.prepareNeighborContainers();
                    }
                });
                DebugBar.addItem(modeItem, "Log actions : " + EngineConfig.logActions, new DebugBar.MenuAction()
                {
                    private final String label = "Log actions : ";



                    @Override
                    public void onClick2(DebugBar.MenuItem2 menuItem)
                    {
                        // Only the flag and its label change; no view is refreshed.
                        EngineConfig.logActions ^= true;
                        menuItem.label = ("Log actions : " + EngineConfig.logActions);



                        ((TextView)menuItem.view).setText("Log actions : " + EngineConfig.logActions);
                    }
                });
            }
        });
    }

    /**
     * Appends a new item to the given list with no duplicate check and returns it, so callers can
     * use it as the parent of nested items. Its children start empty, and view stays null until a
     * row is bound.
     */
    private static MenuItem2 addItemTo(List<MenuItem2> parent, String label, MenuAction action)
    {
        MenuItem2 mi = new MenuItem2();
        mi.label = label;
        mi.action = action;

        parent.add(mi);

        return mi;
    }

    /**
     * A null parent means the root list; otherwise the item goes into the parent's children.
     */
    public static MenuItem2 addItem(MenuItem2 to, String label, MenuAction menuAction) {
        return addItemTo(to == null ? sRootItems : to.children, label, menuAction);
    }

    /**
     * Only records the provider. populate is called later by rebuild, and a provider registered
     * twice runs twice.
     */
    public static void registerProvider(DebugProvider p)
    {
        sProviders.add(p);
    }

    /**
     * A sliding panel whose content is a tree list view bound to the static treeAdapter that
     * rebuild prepares.
     */
    public static class DebugPanel
            extends SlidingPanel
    {
        protected AnimatedTreeListView listView;
        /**
         * Set by rebuild and read by the constructor, so rebuild must run before a panel is built
         * for that panel to show the menu.
         */
        protected static ITreeAdapter treeAdapter;

        public DebugPanel(Context ctx)
        {
            super(ctx);
            setContentView(this.listView = new AnimatedTreeListView(getContext())
            {
                {
                    setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The adapter's item at the tapped position is the MenuItem2 itself.
                            // Folders have no action, so this listener ignores them.
                            DebugBar.MenuItem2 mi = (DebugBar.MenuItem2)DebugBar.DebugPanel.this.listView.getAdapter().getItem(position);
                            DebugBar.MenuAction action = mi != null ? mi.action : null;
                            if (action != null) {
                                action.onClick2(mi);
                            }
                        }
                    });
                    // Binds whichever adapter rebuild last stored. A later rebuild does not reach
                    // a panel that already exists.
                    setTreeAdapter(DebugBar.DebugPanel.treeAdapter);
                }
            });
        }

        // Rebuilds the whole menu tree from scratch, then lets every provider add its items.
        public static void rebuild(Context context, String page, AVEDocument doc, ReaderView engine, int textColor)
        {
            // Providers are cleared as well because buildMenu registers them again. Without this,
            // every rebuild would run each provider one more time and add its items again.
            DebugBar.sRootItems.clear();
            DebugBar.sProviders.clear();

            DebugBar.buildMenu();

            for (DebugBar.DebugProvider p : DebugBar.sProviders) {
                p.populate(context, page, doc, engine);
            }
            // Created only after all providers have run, so the root list already holds every
            // item. Depth 0 marks the top level.
            treeAdapter = new DebugBar.MenuItemAdapter(context, DebugBar.sRootItems, 0, textColor);
        }
    }

    /**
     * Tree adapter over a list of MenuItem2. Each level shows its items' labels and builds a child
     * adapter from an item's children on request.
     */
    public static class MenuItemAdapter
            extends AbstractTreeAdapter<DebugBar.MenuItem2>
    {
        int textColor;

        public MenuItemAdapter(Context context, List<DebugBar.MenuItem2> elements, int depth, int textColor)
        {
            super(context, elements, depth);

            this.textColor = textColor;
        }

        @Override
        public View createView(int depth, int position, View convertView, ViewGroup parent)
        {
            DebugBar.MenuItem2 mi = this.items.get(position);
            // Text size and colour are set only on a newly made TextView; recycled views keep the
            // values they were given.
            if (convertView == null)
            {
                TextView textView = new TextView(this.context);
                convertView = textView;

                ((TextView)convertView).setTextSize(25.0F);

                ((TextView)convertView).setTextColor(this.textColor);
            }
            // Records the bound view on the item so that toggle actions can change its text
            // directly. With recycling, this is the view last bound to the item.
            mi.view = convertView;
            ((TextView)convertView).setText(mi.label);

            return convertView;
        }

        @Override
        public AbstractTreeAdapter<DebugBar.MenuItem2> createChildAdapter(int cellId, int depth)
        {
            // The child level shares the parent's context and text colour. cellId indexes the item
            // whose children are shown.
            return new DebugBar.MenuItemAdapter(this.context, this.items.get(cellId).children, depth, this.textColor);
        }
    }

    /**
     * One menu node: label text, an optional action, child nodes and the row view last bound to
     * it.
     */
    public static class MenuItem2
    {
        protected String label;
        /**
         * A null action makes the item a plain group for its children.
         */
        protected DebugBar.MenuAction action;
        protected List<MenuItem2> children = new ArrayList();
        protected View view = null;
    }

    public static abstract interface MenuAction
    {
        public abstract void onClick2(DebugBar.MenuItem2 menuItem);
    }

    public static abstract interface DebugProvider
    {
        /**
         * Called by DebugPanel.rebuild with the current context, page title, document and engine.
         * Implementations add their items through addItem.
         */
        public abstract void populate(Context context, String page, AVEDocument doc, ReaderView engine);
    }

    @Override
    public View createView(Context context, String title, AVEDocument doc, List<DocumentInfo> documentInfo, ReaderView readerView)
    {
        // Builds the panel only on the first call. rebuild runs before new DebugPanel because the
        // constructor reads the static adapter that rebuild sets. Later calls return the same
        // panel, so its menu keeps the document and engine from the first call. Row text colour
        // comes from the glasspane's reader theme.
        if (this.panel == null)
        {
            DebugPanel.rebuild(context, title, doc, readerView, getGlasspane().getReaderTheme().getTextColor());

            this.panel = new DebugPanel(context);
            // Fills the bar container in its content position, with the minimum width the
            // glasspane defines for sliding panels.
            this.panel.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));
            this.panel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return this.panel;
    }

    @Override
    public void onBarState(boolean opened, boolean animated, Object userObject)
    {
        super.onBarState(opened, animated, userObject);

        // Opens or closes the panel to match the bar, animated when asked. This needs createView
        // to have built the panel.
        this.panel.setOpenedAnimated(opened, animated);
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme)
    {
        // The background colour is set first, then the theme applies its own styling to the same
        // content view.
        this.panel.getContentView().setBackgroundColor(theme.getBackgroundColor());



        theme.applyTo(this.panel.getContentView());
    }

    @Override
    public boolean isAvailable()
    {
        // Availability follows whether the panel is currently shown.
        return this.panel.isShown();
    }

    @Override
    public View getView2()
    {
        return this.panel;
    }

    @Override
    public void onPanelHiddenChanged(boolean isHidden) {
        // Closes the panel whichever way the visibility changed.
        this.panel.setState(false);
    }

    public DebugBar(Glasspane glasspane) {
        super(glasspane, 5, 0);
    }
}
