/*
 * Shared base for media playback elements, turning generic actions and playback-state commands
 * into calls on the element's resume, pause, detach and ready hooks. A static table shared by all
 * instances records which element owns each channel id, and completion frees that slot unless the
 * description is persistent. Start, pause and completion reach registered MediaEventListener
 * objects and, when the context is an AVEReaderContext, the event bus along with the current
 * progress. sendTinCanStatement builds a Tin Can statement request for the section's web server
 * listener when the description enables it.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.MediaDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import events.ElementEvent;
import event.ElementEventHandler;
import actions.GenericAction;
import actions.VideoPlaybackAction;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class MediaLayoutElement<T extends MediaDescription> extends SyncLoadLayoutElement<T> implements
        MediaPlayer.OnCompletionListener, LayoutElementCallbacks, LayoutElementLoadListener<Map<String, String>> {

    /**
     * Its toString label is appended to the activity-type base in sendTinCanStatement, and VIDEO
     * also adds category fields there.
     */
    public enum MediaType
    {
        VIDEO("video"),
        AUDIO("audio");

        private final String _type;

        MediaType(String str) {
            _type = str;
        }

        @Override
        public String toString() {
            return _type;

        }
    }

    protected float currentProgress;

    protected boolean started = false;
    /**
     * Defaults to true. applyPlaybackState sets it to match the requested state before resuming or
     * pausing; this class only stores it for readers of isAllowedStart.
     */
    private boolean allowedStart = true;

    /**
     * Holds only MediaEventListener entries: addMediaListener fills it, destroyElement empties it,
     * and the notify methods read a listener array from it.
     */
    private com.ralvavan.utils.EventListenerList listenerList = new com.ralvavan.utils.EventListenerList();

    // At most one element is active per id; registering a new one detaches the previous one.
    private static Hashtable<Integer, LayoutElementCallbacks> activeElements = new Hashtable<Integer, LayoutElementCallbacks>();
    /**
     * Taken from the section model when one is present; a later description without one leaves the
     * earlier listener in place. sendTinCanStatement casts it to QuizzWebServerControllerListener.
     */
    private WebServerControllerListener webServerListener;

    public MediaLayoutElement(Context context) {
        super(context);
    }

    /**
     * The order matters: a non-persistent element frees its channel first, so FinishedMedia
     * actions and listeners already see it as inactive. Persistent elements stay registered after
     * playback ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!description.isPersistent()) {
            unregisterActiveElement(description.getChannel(), this);
        }
        for (AveActionDescription action : description.getAveActionsByType(AveActionDescription.TriggerType.FinishedMedia)) {
            executeAction(action);
        }
        notifyMediaFinished();
    }

    /**
     * Clicks that carry an action go through the same routing as dispatchAction.
     */
    @Override
    public void onItemClick2(View v, GenericAction action) {
        dispatchAction(action);
    }

    // Each action is accepted either by its name or by its numeric code.
    public void dispatchAction(GenericAction genericAction) {
        // Only the first matching branch runs, and unrecognised names are ignored. For example,
        // "pause" and "814" both reach onPause2, while "resetSelection" and "813" both detach the
        // element.
        if (genericAction.getActionName().equals("start") || genericAction.getActionName().equals("812")) {
            onResume2();
        } else if (genericAction.getActionName().equals("pause") || genericAction.getActionName().equals("814")) {
            onPause2();
        } else if (genericAction.getActionName().equals("resetSelection") || genericAction.getActionName().equals("813")) {
            onDetach();
        } else if (genericAction.getActionName().equals("toggle") || genericAction.getActionName().equals("815")) {
            onReady();
        }
    }

    /**
     * Seeks to the target position first, so a resume starts from there. allowedStart is updated
     * before onResume2 or onPause2 runs.
     */
    public void applyPlaybackState(VideoPlaybackAction videoPlaybackAction) {
        onProgress(videoPlaybackAction.getTargetPosition());
        if (videoPlaybackAction.isShouldBePlaying()) {
            setAllowedStart(true);
            onResume2();
        } else {
            setAllowedStart(false);
            onPause2();
        }
    }

    /**
     * super runs first so that getLayoutElementDescription returns the new description when the
     * section model is read.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElement) {
        super.setLayoutElementDescription(layoutElement);

        if (getLayoutElementDescription().getSectionModel().getServerListener() != null) {
            webServerListener = getLayoutElementDescription().getSectionModel().getServerListener();
        }
    }

    /**
     * Sent as the progress value with every event-bus post below.
     */
    public abstract float getProgress();

    /**
     * Null listeners are dropped rather than stored.
     */
    public void addMediaListener(MediaEventListener eventListener) {
        if (eventListener != null) {
            listenerList.add(MediaEventListener.class, eventListener);
        }
    }

    public boolean isAllowedStart() {
        return allowedStart;
    }

    public void setAllowedStart(boolean allowedStart) {
        this.allowedStart = allowedStart;
    }

    /**
     * An ElementEventHandler attaches itself to this element instead of being processed here;
     * every other event takes the inherited path.
     */
    @Override
    public void accept(ElementEvent event) {
        if (event instanceof ElementEventHandler) {
            ((ElementEventHandler) event).attachTo(this);
        } else {
            super.accept(event);
        }
    }

    /**
     * Listeners are removed before the inherited teardown, so no media callback reaches them
     * afterwards.
     */
    @Override
    public void destroyElement() {
        for (MediaEventListener eventListener : listenerList.getListeners(MediaEventListener.class)) {
            listenerList.remove(MediaEventListener.class, eventListener);
        }

        super.destroyElement();
    }

    /**
     * Id -1 means no channel and is ignored. The entry is removed only when it is this same
     * object, so a stale element finishing late cannot evict a newer one that took over the
     * channel.
     */
    public static void unregisterActiveElement(int elementId, LayoutElementCallbacks elementCallbacks) {
        if (elementId != -1) {
            if (activeElements.get(elementId) != null && activeElements.get(elementId) == elementCallbacks) {
                activeElements.remove(elementId);
            }
        }
    }

    /**
     * If A holds channel 3 and B registers on 3, A.onDetach() runs before 3 maps to B.
     * Re-registering A while it already holds 3 neither detaches it nor changes anything. Id -1 is
     * never stored.
     */
    public static void registerActiveElement(int elementId, LayoutElementCallbacks elementCallbacks) {
        if (elementId != -1) {
            if ((activeElements.get(elementId) != null) && (activeElements.get(elementId) != elementCallbacks)) {
                activeElements.get(elementId).onDetach();
            }

            activeElements.put(elementId, elementCallbacks);
        }
    }

    /**
     * Compares by identity, and id -1 is never active.
     */
    public static boolean isActiveElement(int elementId, LayoutElementCallbacks layoutElementCallbacks) {
        return elementId != -1 && activeElements.get(elementId) != null
                && activeElements.get(elementId) == layoutElementCallbacks;
    }

    /**
     * Unlike the start, pause and completion notifiers, this one reaches listeners only and posts
     * nothing to the event bus.
     */
    protected void notifyMediaFinished() {
        MediaEventListener[] listeners = listenerList.getListeners(MediaEventListener.class);
        for (MediaEventListener eventListener : listeners) {
            eventListener.onMediaFinished(this, getLayoutElementDescription());
        }
    }

    /**
     * Listeners are told first, then the event is posted with the description and getProgress().
     * Contexts that are not an AVEReaderContext skip the post.
     */
    protected void notifyPlayStarted() {
        MediaEventListener[] listeners = listenerList.getListeners(MediaEventListener.class);
        for (MediaEventListener eventListener : listeners) {
            eventListener.onPlaybackStarted(this, getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusHelper.postEvent(
                    (AVEReaderContext) getContext(),
                    1062,
                    getLayoutElementDescription(),
                    getProgress()
            );
        }

    }

    /**
     * Same pattern as notifyPlayStarted, with its own event code.
     */
    protected void notifyPlayPaused() {
        MediaEventListener[] listeners = listenerList.getListeners(MediaEventListener.class);
        for (MediaEventListener eventListener : listeners) {
            eventListener.onPlaybackPaused(this, getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusHelper.postEvent(
                    (AVEReaderContext) getContext(),
                    1061,
                    getLayoutElementDescription(),
                    getProgress()
            );
        }
    }

    /**
     * Differs from notifyMediaFinished by also posting to the event bus.
     */
    protected void notifyPlayCompleted() {
        MediaEventListener[] listeners = listenerList.getListeners(MediaEventListener.class);
        for (MediaEventListener eventListener : listeners) {
            eventListener.onPlaybackCompleted(this, getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusHelper.postEvent(
                    (AVEReaderContext) getContext(),
                    1063,
                    getLayoutElementDescription(),
                    getProgress()
            );
        }
    }

    /**
     * Loaded entries are ignored here.
     */
    @Override
    public void onLoadFinished(GenericAction genericAction, List<Map<String, String>> entries) {

    }

    public interface MediaEventListener extends EventListener {
        public void onPlaybackStarted(MediaLayoutElement<?> sender, MediaDescription layoutElementDescription);

        public void onPlaybackPaused(MediaLayoutElement<?> sender, MediaDescription layoutElementDescription);

        public void onPlaybackCompleted(MediaLayoutElement<?> sender, MediaDescription layoutElementDescription);

        public void onMediaFinished(MediaLayoutElement<?> sender, MediaDescription layoutElementDescription);
    }

    /**
     * Does nothing unless the description enables Tin Can. The verb comes from the action, the
     * object extension carries the duration and the context extension carries the position, both
     * divided by 1000. A pause at 12500 with a duration of 60000 therefore sends 12.5 as the
     * end-point and 60.0 as the duration.
     */
    protected void sendTinCanStatement(PlaybackAction action, MediaType mediaType, float position, float duration) {

        if (getLayoutElementDescription().isTincanActivated()) {

            Map<String, Object> objectDefinitionExtensions = new HashMap<String, Object>();
            Map<String, Object> contextDefinitionExtensions = new HashMap<String, Object>();

            // PLAY switches this to start-point; PAUSE and COMPLETE keep end-point.
            String endType = "end-point";
            String verbDisplay = "";
            String verbIRI = "";
            String resultExtId = "http://id.tincanapi.com/extension/";

            if (action.equals(PlaybackAction.PLAY)) {
                verbDisplay = "play";
                verbIRI = "http://activitystrea.ms/schema/1.0/";
                endType = "start-point";
            } else if (action.equals(PlaybackAction.COMPLETE)) {
                verbDisplay = "complete";
                verbIRI = "http://activitystrea.ms/schema/1.0/";
            } else if (action.equals(PlaybackAction.PAUSE)) {
                verbDisplay = "paused";
                verbIRI = "http://id.tincanapi.com/verb/";
            }

            // The verb id is its base plus the display word, so play, complete and paused each get
            // a distinct id.
            verbIRI += verbDisplay;

            resultExtId += "duration";
            objectDefinitionExtensions.put(resultExtId, duration / 1000);

            String contextExtId = "http://id.tincanapi.com/extension/";
            contextExtId += endType;
            contextDefinitionExtensions.put(contextExtId, position / 1000);

            // The endpoint, account and actor fields of the request all come from these
            // section-model settings.
            LrsSettings lrs = getLayoutElementDescription().getSectionModel().getQuizzMode();

            Map<String, Object> request = new HashMap<String, Object>();

            request.put("EDUCATION_DATAMAP_ENDPOINT", lrs.getEndPoint());
            request.put("EDUCATION_DATAMAP_USERNAME", lrs.getUserName());
            request.put("EDUCATION_DATAMAP_PASSWORD", lrs.getPassword());

            request.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", lrs.getAccountHomePage());
            request.put("EDUCATION_DATAMAP_ACCOUNT_NAME", lrs.getAccountName());

            request.put("EDUCATION_DATAMAP_ACTOR_NAME", lrs.getActorName());
            request.put("EDUCATION_DATAMAP_ACTOR_MBOX", lrs.getActorMail());

            request.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId());
            request.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", getLayoutElementDescription().getActivityName());
            request.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription().getActivityDescription());

            request.put("EDUCATION_DATAMAP_VERB_ID", verbIRI);
            request.put("EDUCATION_DATAMAP_VERB_DISPLAY", verbDisplay);

            request.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "http://activitystrea.ms/schema/1.0/" + mediaType.toString());

            request.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", objectDefinitionExtensions);
            request.put("EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", contextDefinitionExtensions);

            // Only video statements carry the category entries; audio statements leave them out.
            if (mediaType.equals(MediaType.VIDEO)) {
                request.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY", true);
                request.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "http://id.tincanapi.com/activitytype/recipe");
                request.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "http://id.tincanapi.com/recipe/video/base/1");
            }

            ((QuizzWebServerControllerListener) webServerListener).onRequestReceived(request);
        }
    }

    /**
     * Chooses the verb and the point type in sendTinCanStatement.
     */
    public enum PlaybackAction {
        PLAY(0),
        PAUSE(1),
        COMPLETE(2);

        private final int _statement;

        PlaybackAction(int str) {
            _statement = str;
        }
    }
}
