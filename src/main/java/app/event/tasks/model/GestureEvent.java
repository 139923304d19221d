/*
 * Holds a gesture's callback name and its time, with the time kept as a string.
 */
package app.event.tasks.model;

/**
 * One recorded gesture: the listener callback's name and when it happened.
 */
public class GestureEvent {

    public final String name;
    public final String date;

    public GestureEvent(String name, String date) {
        this.name = name;
        this.date = date;
    }
}
