/*
 * Generic contract offering only push and pop for elements of type E.
 */
package stack;

public interface Stack<E> {
  public void push(E val);
  public E pop();
}
