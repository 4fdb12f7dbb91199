package ai.solsavia.web;

/**
 * Lets a page's script close the screen that hosts it.
 */
public interface BaseJsCallback {
    void close();
}
