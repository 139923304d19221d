package app.event.tasks.core;

/**
 * The SDK's image loader. Zalvitra creates one in configure() and on demand in getImageLoader();
 * nothing else is asked of it yet.
 */
public class ImageLoader {
}
