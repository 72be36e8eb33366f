package com.belritra.tictoz.view.browser;

/**
 * The login page a parse asked for ("url_extra"), opened in its own task; it closes once signed
 * in when "EXTRA_FLAG_AUTO_CLOSE" is set.
 */
public class WebLoginDiscoverActivity extends DiscoverActivity {
}
