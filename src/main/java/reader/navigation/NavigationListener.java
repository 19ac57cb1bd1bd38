package reader.navigation;

/**
 * Callbacks for reader navigation actions.
 */
public interface NavigationListener
{
	/**
	 * Each reader navigation action has one callback.
	 */
	void onMenu();
	
    void onBack();
	
    void onClose();
	
	void onNext();

	void onPrevious();

	void onForward();
}
