/*
 * Callback receiving four int edges in the order top, left, bottom, right.
 */
package app.callback;

public interface IntQuadCallback {
  void onBounds(int top, int left, int bottom, int right);
}
