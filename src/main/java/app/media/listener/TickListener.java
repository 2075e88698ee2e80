/*
 * Single callback run on each tick of a periodic timer.
 */
package app.media.listener;

public interface TickListener {

	void onTick();
}
