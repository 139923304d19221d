/*
 * Holds a content item's code, title, mode and count, all fixed at construction; count is an int,
 * so it always has a value.
 */
package app.event.tasks.model;

/**
 * The member content of an "MC" event.
 */
public class ContentData {

    public final String code;
    public final String title;
    public final String mode;
    public final int count;

    public ContentData(String code, String title, String mode, int count) {
        this.code = code;
        this.title = title;
        this.mode = mode;
        this.count = count;
    }
}
