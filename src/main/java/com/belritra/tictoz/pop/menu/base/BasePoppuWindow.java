/*
 * Declares the callback through which pop-up menus report the chosen row's index and its data.
 */
package com.belritra.tictoz.pop.menu.base;

/**
 * Base of the pop-up menus: the listener of a choice.
 */
public abstract class BasePoppuWindow {
    public interface PopItemListener {
        void onPopItemSelect(int action, Object data);
    }
}
