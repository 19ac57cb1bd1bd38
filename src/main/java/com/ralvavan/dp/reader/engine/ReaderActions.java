/*
 * Static helpers that carry out reader actions. They set the allowed screen orientation from the
 * document's layouts, bring marker targets into view, and search layout element trees by channel,
 * group id or id. They also compute the scale that fits the document layout to the screen, open
 * links in the app or after a confirmation dialog, and show popups inline or as activities. The
 * searches descend into the current container of each SubLayoutElement. Popup activities receive
 * their document, content and controller through ActivityExtraReference, while the intent carries
 * only flags and the initial scale.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.layoutelements.VideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import actions.MarkerAction;
import actions.OpenLinkAction;
import actions.PopupAction;
import calmelin.WordDefinition;
import app.reader.layout.OrderedLayoutElement;
import app.popup.LayoutElementPopup;
import app.reader.stats.AnimRes;
import app.reader.stats.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ReaderActions {

    public static void setActivityOrientation(Activity activity, AVEDocument aveDocument) {
        // If both orientations have a layout, the user may rotate freely; if only one does, the
        // activity is held to that orientation with sensor flipping; if neither does, the choice
        // is left to the system.
        if (aveDocument.hasLandscapeOrDefaultLayout() && aveDocument.hasPortraitOrDefaultLayout()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (aveDocument.hasLandscapeOrDefaultLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        } else if (aveDocument.hasPortraitOrDefaultLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static boolean handleActionClick(AveActionController controller, final View v, AVEDocument aveDocument, final MarkerAction action) {
        // Returns true as soon as one target can be brought into view, and skips the remaining
        // targets after that. A null target, a target with no container, or any type other than
        // SubLayoutElement or OrderedLayoutElement yields false, and the loop goes on to the next
        // target. The scroll or zoom is posted to SafeHandler and runs after this method returns,
        // so true means the work was scheduled.
        boolean result = false;
        List<LayoutElement<?>> elementsToDisplay = controller.resolveTargets(v, action);

        for (int j = 0; j < elementsToDisplay.size(); j++) {
            if (!result) {
                final LayoutElement<?> element = elementsToDisplay.get(j);
                boolean scroll = true;
                if (element == null) {
                    scroll = false;
                } else if (element instanceof SubLayoutElement) {
                    final String markerId = action.getMarkerId();
                    // The anchor is looked up by the action's marker id and handed to the
                    // sub-layout, which restores its position to it.
                    final Anchor anchor = aveDocument.getAnchors().get(markerId);
                    SafeHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            ((SubLayoutElement) element).restoreLocation(anchor);
                        }
                    });
                } else if (element instanceof OrderedLayoutElement) {
                    final LayoutContainer layoutContainerParent = element.getLayoutContainerParent();
                    if (layoutContainerParent == null) {
                        scroll = false;
                    } else {
                        final OrderedLayoutElement orderedElement = (OrderedLayoutElement) element;
                        SafeHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (layoutContainerParent != null) {
                                    layoutContainerParent.zoomToElement(orderedElement);
                                }
                            }
                        });
                    }
                } else {
                    scroll = false;
                }
                result = scroll;
            }
        }

        return result;
    }

    /**
     * Method that scan all layout elements to find all layout elements that are with the given type.
     *
     * @param type           the type.
     * @param layoutElements the layout elements list.
     *
     * @return the list of layout elements
     */
    public static List<LayoutElement<?>> findElementsByType(int type, List<LayoutElement<?>> layoutElements) {
        // The search is depth-first: an element whose own channel equals type is added before any
        // matches inside its nested container. No duplicate check is made here.
        List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : layoutElements) {
            if (layoutElement.getLayoutElementDescription().getChannel() == type) {
                result.add(layoutElement);
            }
            if (layoutElement instanceof SubLayoutElement) {
                LayoutContainer currentLayoutContainer = ((SubLayoutElement) layoutElement).getCurrentLayoutContainer();
                if (currentLayoutContainer != null) {
                    result.addAll(findElementsByType(type, currentLayoutContainer.getLayoutElements()));
                }
            }
        }
        return result;
    }

    /**
     * Method that scan all layout elements to find all layout elements that are with the given KW.
     *
     * @param keyword        the given keyword to searched.
     * @param layoutElements the layout elements list.
     *
     * @return the list of layout elements
     */
    public static List<LayoutElement<?>> findElementsByKeyword(String keyword, List<LayoutElement<?>> layoutElements) {
        List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : layoutElements) {
            for (String groupId : layoutElement.getLayoutElementDescription().getGroupIds()) {
                // The contains check keeps an element with several matching group ids from being
                // added more than once at this level; matches from nested containers are appended
                // without that check.
                if (groupId.equals(keyword) && !result.contains(layoutElement)) {
                    result.add(layoutElement);
                }
            }
            if (layoutElement instanceof SubLayoutElement) {
                LayoutContainer currentLayoutContainer = ((SubLayoutElement) layoutElement).getCurrentLayoutContainer();
                if (currentLayoutContainer != null) {
                    result.addAll(findElementsByKeyword(keyword, currentLayoutContainer.getLayoutElements()));
                }
            }
        }
        return result;
    }

    /**
     * Method that scan all layout elements to find the layout element that have the given keyword.
     *
     * @param keyword        the given keyword.
     * @param layoutElements the layout elements list.
     *
     * @return the layout element
     */
    public static LayoutElement<?> findElementByKeyword(String keyword, List<LayoutElement<?>> layoutElements) {
        // Every element is scanned without stopping at the first hit, so the last match in list
        // order wins; if elements 1 and 3 both match, element 3 is returned. Only visible
        // SubLayoutElements whose own id did not match are searched inside, and a nested search
        // that finds nothing leaves an earlier result in place.
        LayoutElement<?> result = null;
        for (LayoutElement<?> layoutElement : layoutElements) {
            if (layoutElement != null) {
                if (layoutElement.getLayoutElementDescription() != null && layoutElement.getLayoutElementDescription().getId() != null && layoutElement.getLayoutElementDescription().getId().equals(keyword)) {
                    result = layoutElement;
                } else if (layoutElement instanceof SubLayoutElement && layoutElement.getVisibility() == View.VISIBLE) {
                    LayoutContainer currentLayoutContainer = ((SubLayoutElement) layoutElement).getCurrentLayoutContainer();
                    if (currentLayoutContainer != null) {
                        LayoutElement<?> found = findElementByKeyword(keyword, currentLayoutContainer.getLayoutElements());
                        if (found != null) {
                            result = found;
                        }
                    }
                }
            }
        }
        return result;
    }

    public static float computeScaleFactor(Context context, AVEDocument aveDocument) {
        Point screen = DeviceUtils.getDisplaySize(context);
        //noinspection SuspiciousNameCombination
        float screenHeightF = Math.max(screen.x, screen.y);
        //noinspection SuspiciousNameCombination
        float screenWidthF = Math.min(screen.x, screen.y);

        final LayoutSpec layoutSpec = aveDocument.getCurrentLayout(context);
        Point mWrapperSize = new Point((int) layoutSpec.getSize().width, (int) layoutSpec.getSize().height);

        float scale;
        // A layout width of zero falls back to a scale of 1 and avoids dividing by zero.
        if (mWrapperSize.x != 0) {
            final float wrapperRatioF = mWrapperSize.y / (float) mWrapperSize.x;
            final float screenRatioF = screenHeightF / screenWidthF;

            // The wrapper screen should exactly fill the screen.
            if (screenRatioF >= wrapperRatioF) {
                // Example: a 1080x1920 screen has a ratio of 1.78 and a 768x1024 layout has a
                // ratio of 1.33. Since 1.78 is at least 1.33, the width fits: 1080/768 = 1.406,
                // and the scaled height of 1440 stays within 1920. A taller layout than the screen
                // fits its height instead.
                scale = screenWidthF / (float) layoutSpec.getSize().width;
            } else {
                scale = screenHeightF / (float) layoutSpec.getSize().height;
            }
        } else {
            scale = 1;
        }

        return scale;
    }

    public static void openLink(final Context context, final OpenLinkAction action) {
        String url = action.getUrl();

        //check url
        boolean needsConfirmation = action.isExternMode() || MailTo.isMailTo(url) || (url != null && url.startsWith("tel:"));
        if (!needsConfirmation) {
            Intent intent = new Intent(context, LEWebViewFullScreenActivity.class);
            intent.putExtra(LEWebViewFullScreenActivity.WEB_LINK_EXTRA, url);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
            }
        } else {
            // The action itself is passed as the dialog's tag and comes back as fromDialog, so a
            // positive answer opens that same action in an external app.
            DialogUtils.showSimpleQuestionDial(
                    context,
                    ResourceIds.question_dialog,
                    action.getWarningTitle(),
                    action.getWarningMessage(),
                    action.getValidLabel(),
                    action.getCancelLabel(),
                    new DialogUtils.SimpleQuestionListener() {
                        @Override
                        public void dialogCancelled(Object fromDialog) {
                            // A dialog tagged "ActionDialogError" finishes the hosting activity,
                            // whether it is cancelled or answered.
                            if (fromDialog.equals("ActionDialogError") && context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }

                        @Override
                        public void dialogResponse(boolean value,
                                                   Object fromDialog) {
                            if (fromDialog.equals("ActionDialogError") && context instanceof Activity) {
                                ((Activity) context).finish();
                            } else if (fromDialog instanceof OpenLinkAction && value) {
                                openInExternalBrowser(context, (OpenLinkAction) fromDialog);
                            }
                        }
                    },
                    action
            );
        }
    }

    public static void openInExternalBrowser(Context context, OpenLinkAction action) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action.getUrl()));

        // The plain ACTION_VIEW intent is tried first, then the stock browser component set
        // explicitly. If neither can be handled, no activity starts, but the transition is still
        // applied.
        if (IntentSupport.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            if (IntentSupport.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            }
        }

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * The document, content and controller are stored in ActivityExtraReference under
     * LEPopupActivity's class rather than in the intent. The activity then starts with request
     * code 1, for a result when the context is an Activity.
     */
    protected static void startPopupActivity(Context context, PopupAction action, AVEDocument aveDocument, boolean isFullScreen, boolean isVideoOrWordDef, boolean isPreferWrapContent, Point initialScale, AveActionController actionController) {
        Intent intent = new Intent(context, LEPopupActivity.class);
        intent.putExtra("EXTRA_FORCE_FULL_SCREEN", isFullScreen);
        // for a video popup a layout element is added after the popup animation,
        // so the activity is told through an extra
        intent.putExtra("EXTRA_ADD_LE_AFTER_ANIM", isVideoOrWordDef);
        intent.putExtra("EXTRA_PREFER_WRAP_CONTENT", isPreferWrapContent);
        if (initialScale != null) {
            intent.putExtra("EXTRA_INITIAL_SCALE", initialScale);
        }
        ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, aveDocument, action.getContent(), actionController);
        startActivityCompat(context, intent, 1);
    }

    protected static void startFullScreenPopupActivity(final Context context, PopupAction action, AVEDocument aveDocument, AveActionController actionController) {
        Intent intent = new Intent(context, LEPopupFullScreenActivity.class);
        ActivityExtraReference.getInstance().putExtras(LEPopupFullScreenActivity.class, aveDocument, action.getContent(), actionController);

        // The event is posted only when the context is an AVEReaderContext, and it carries the
        // popup content.
        if (context instanceof AVEReaderContext) {
            EventBusHelper.postEvent((AVEReaderContext) context, 1051, action.getContent());
        }

        startActivityCompat(context, intent, 1);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimRes.popup_enter, AnimRes.popup_exit);
        }
    }

    protected static LayoutElementPopup createAndShowAction(
            Context context,
            View parent,
            PopupAction action,
            AVEDocument aveDocument,
            AveActionController actionController,
            Constants.Size size
    ) {
        LayoutElementDescription popupContentBaseModel = action.getContent();
        int popupType = action.getPopupType();

        boolean isVideoPopup = popupContentBaseModel instanceof VideoDescription;
        boolean isWordDefinitionPopup = popupContentBaseModel instanceof WordDefinition;

        Point initialScale = null;

        if (size != null) {
            // The size is truncated to whole numbers; for example, 320.7 by 480.2 becomes (320,
            // 480).
            initialScale = new Point((int) size.width, (int) size.height);
        }

        // Popup type 2 opens the full-screen activity and returns null. A popup that is neither
        // type 1 nor a video is shown inline on parent and returned. Every other case starts the
        // popup activity and returns null, so callers get a popup object only for the inline case.
        if (popupType == 2) {
            startFullScreenPopupActivity(context, action, aveDocument, actionController);
            return null;
        } else if (popupType != 1 && !isVideoPopup) {

            Context baseContext;
            // For a wrapper context, the inline popup is built on its base context rather than on
            // the wrapper itself.
            if (context instanceof ContextWrapper) {
                //noinspection ConstantConditions
                baseContext = ((ContextWrapper) context).getBaseContext();

            } else {
                baseContext = context;
            }

            LayoutElementPopup my = new LayoutElementPopup(
                    baseContext,
                    action.getContent(),
                    initialScale,
                    actionController
            );

            my.show(parent);

            return my;
        }
        //noinspection ConstantConditions
        startPopupActivity(context, action, aveDocument, popupType == 2, isVideoPopup, isWordDefinitionPopup, initialScale, actionController);
        return null;
    }

    /**
     * Call startActivity or startActivityForResult if the passed context instance is an Activity.
     *
     * @param context     the context instance used
     * @param intent      the activity intent
     * @param requestCode the value of requestCode when computed by startActivityForResult
     */
    public static void startActivityCompat(Context context, Intent intent, int requestCode) {
        // A non-Activity context cannot receive results, so requestCode is ignored in that case.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void setActionListener(LayoutElement<?> layoutElement, AveActionListener onActionListener) {
        // A null element is skipped, so callers can pass lookup results straight through.
        if (layoutElement != null) {
            layoutElement.setOnActionListener(onActionListener);
        }
    }
}
