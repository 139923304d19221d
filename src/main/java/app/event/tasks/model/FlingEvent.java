/*
 * Has the same name and date fields as GestureEvent; only its type marks it as a fling.
 */
package app.event.tasks.model;

/**
 * One recorded fling, stored in the same shape as the other gestures.
 */
public class FlingEvent extends GestureEvent {

    public FlingEvent(String name, String date) {
        super(name, date);
    }
}
