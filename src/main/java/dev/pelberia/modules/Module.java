/*
 * Contract every feature module implements to be named, enabled, disabled and checked.
 */
package dev.pelberia.modules;

public interface Module {

    String getName();
    void onEnable();
    void onDisable();
    boolean isEnabled();
}
