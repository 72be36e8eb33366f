package com.belritra.tictoz.view.browser;

/**
 * The login page a parse asked for ("url_extra"), opened in its own task.
 */
public class WebLoginDiscoverActivity extends DiscoverActivity {
}
