/*
 * An interface that only nests an empty Watcher interface, declaring no methods.
 */
package net.wellenia.ui.app;

public interface AllAppsView {

    public interface Watcher {
    }
}
