package download;

/**
 * State of an issue download as the highlight buttons report it: whether it is running, and its
 * progress and secondary progress in percent (-1 when unknown).
 */
public class DownloadState {

    private final boolean active;
    private final int progress;
    private final int secondaryProgress;

    public DownloadState(boolean active, int progress, int secondaryProgress) {
        this.active = active;
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
    }

    public boolean isActive() {
        return active;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }
}
