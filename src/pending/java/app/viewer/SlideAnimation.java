/*
 * Runs a slide on its own thread. About every 25 ms it advances a time fraction by duration, eases
 * it from start to end, and posts the value to the viewer's handler as offset with a layout pass.
 * onFinished is posted after the loop, whether the loop reached the end or stop() cleared running.
 */
package app.viewer;

public class SlideAnimation {
	private PictureViewer viewer;
	private int current = 0;
	private Runnable onFinished = null;
	private int start;
	private int end;
	/**
	 * Despite its name, this is the time added per frame. 0.1 gives about eleven frames.
	 */
	private float duration;
	private boolean running;
	
	
	public SlideAnimation(PictureViewer viewer, int start, int end, float duration){
		setViewer(viewer);
		this.start = start;
		this.current = start;
		this.end = end;
		this.duration = duration;
		this.running = false;
	}
	
	public PictureViewer getViewer() {
		return viewer;
	}

	public void setViewer(PictureViewer viewer) {
		this.viewer = viewer;
	}

	public void setOnFinished(Runnable onFinished){
		this.onFinished = onFinished;
	}
	
	private synchronized void animate(){
		float time = 0f;
		while(time < 1.001f && this.running){
			try {
				// wait releases this object's lock during the pause, and stop() can end the loop
				// at the next check.
				this.wait(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// current is read later by the posted runnable, so a frame may show a value that is
			// newer than when it was posted.
			this.current = (int) easeInOutQuad(time, (float) start, (float) (end - start), 1f);
			time += duration ;
			
			this.getViewer().handler.post(new Runnable(){
				@Override
				public void run() {
					getViewer().offset = current;
					getViewer().updateLayout();
				}
			});
		}
		
		
		this.running = false;
		if(this.onFinished != null){
			this.getViewer().handler.post(onFinished);
		}
	}
	
	public void start3(){
		// A running instance ignores repeat calls, so each start3 spawns at most one thread at a
		// time.
		if(!this.running){
			this.running = true;
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					animate();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Quadratic ease: it accelerates over the first half of d and decelerates over the second. For
	 * example, with b 0, c 100 and d 1, t 0.25 gives 12.5 and t 0.5 gives 50.
	 */
	public static float easeInOutQuad(float t, float b, float c, float d) {
		t /= d/2;
		if (t < 1) return c/2*t*t + b;
		t--;
		return -c/2 * (t*(t-2) - 1) + b;
	}
	
	public void stop(){
		this.running = false;
	}
}
