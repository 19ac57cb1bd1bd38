package actions;

/**
 * Marks the actions that a game element in the page (a web layout element) carries out.
 */
public interface GameAction {
}
