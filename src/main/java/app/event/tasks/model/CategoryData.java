/*
 * Holds a category's code and name, both fixed at construction.
 */
package app.event.tasks.model;

/**
 * The category of a "CA" event.
 */
public class CategoryData {

    public final String code;
    public final String category;

    public CategoryData(String code, String category) {
        this.code = code;
        this.category = category;
    }
}
