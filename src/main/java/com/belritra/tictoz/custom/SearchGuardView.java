/*
 * Declares only the got-it callback that SearchGuardViewNew invokes.
 */
package com.belritra.tictoz.custom;

/**
 * The listener of the search screen's guide (SearchGuardViewNew).
 */
public class SearchGuardView {
    public interface onSearchGuardListener {
        void onGotIt();
    }
}
