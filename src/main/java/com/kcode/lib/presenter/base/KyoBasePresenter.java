package com.kcode.lib.presenter.base;

/**
 * Base of the presenters a screen creates in getPresenters.
 */
public class KyoBasePresenter {
}
