/*
 * The action field holds the very object that ran, so subscribers can match it.
 */
package me.welretor.actions;

/**
 * Posted when an action of the FavoritesManager is done.
 */
public class ActionEvent {

    public final Object action;

    public ActionEvent(Object action) {
        this.action = action;
    }
}
