package com.norrorix.album.store.a;

/**
 * Opens the address of a home-page ad (extra "url") inside the app.
 */
public class HomeAdrActivity extends WebUrlActivity {
}
