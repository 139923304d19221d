package app.event.tasks.view.adapter;

/**
 * The type that Zalvitra.getUnusedAdapter() names; it has no members.
 */
public class UnusedAdapter {
}
