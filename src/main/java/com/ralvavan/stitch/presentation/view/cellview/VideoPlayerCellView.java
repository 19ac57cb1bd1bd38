package com.ralvavan.stitch.presentation.view.cellview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;

/**
 * Video cell: plays the bound item's video url in a video view, with a media controller when
 * asked. startPlayback() starts and pausePlayback() pauses playback; shouldPlay is set while the
 * cell is meant to play, and a pause asked by the user keeps it from starting.
 */
public class VideoPlayerCellView extends CellViewBase<VideoCellViewModel> {

    /** The cell is meant to play (play() sets it, pause2() clears it). */
    protected boolean shouldPlay;

    private final VideoView videoView;
    private CellViewItem<VideoCellViewModel> cellViewItem;
    private boolean pausedByUser;
    private boolean hasMediaController;

    public VideoPlayerCellView(Context context) {
        super(context);
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startPlayback();
            }
        });
        // A video that can't be played leaves the cell empty instead of opening the player's dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    /** Binds the item and shows the cell. */
    public void l(CellViewItem<VideoCellViewModel> item) {
        bindCellViewItem(item);
    }

    @Override
    public void bindCellViewItem(CellViewItem<VideoCellViewModel> item) {
        cellViewItem = item;
        if (item == null || item.getModel() == null || item.getModel().getVideoUrl() == null) {
            return;
        }
        setVisibility(VISIBLE);
        if (hasMediaController) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            videoView.setMediaController(controller);
        } else {
            videoView.setMediaController(null);
        }
        videoView.setVideoURI(Uri.parse(item.getModel().getVideoUrl()));
    }

    public CellViewItem<VideoCellViewModel> getCellViewItem() {
        return cellViewItem;
    }

    public void setViewVisible(boolean visible) {
        if (visible) {
            play();
        } else {
            pause2();
        }
    }

    public void play() {
        shouldPlay = true;
        startPlayback();
    }

    public void pause2() {
        shouldPlay = false;
        pausePlayback();
    }

    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    public void setHasMediaController(boolean hasMediaController) {
        this.hasMediaController = hasMediaController;
    }

    /** Pauses playback. */
    protected void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /** Starts playback when the cell is meant to play, has a video, and the user did not pause it. */
    protected void startPlayback() {
        if (shouldPlay && !pausedByUser && cellViewItem != null) {
            videoView.start();
        }
    }
}
