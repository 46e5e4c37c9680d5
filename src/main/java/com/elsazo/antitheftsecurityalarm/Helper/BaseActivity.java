/*
 * Gives every screen that extends it an interstitial ad that starts loading in onCreate, a helper
 * that puts an icon and a title on the support action bar, and a link to the app's store listing.
 * Subclasses call setUpActionBar after setContentView. showInterstitial may be called at any later
 * point and does nothing until the load begun in onCreate has finished.
 */
package com.elsazo.antitheftsecurityalarm.Helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.elsazo.antitheftsecurityalarm.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Common base of the app's screens: the action bar set-up, the interstitial ad loaded on creation
 * and the store page for rating.
 */
public class BaseActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity creation builds and loads its own ad, so the ad becomes ready only some
        // time after onCreate returns.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void setUpActionBar(int iconRes, String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(iconRes);
        actionBar.setTitle(title);
    }

    /**
     * Shows the interstitial only once it has loaded; otherwise nothing happens.
     */
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * The market scheme opens the store app. When no activity handles it, startActivity throws and
     * the same listing is opened as a web page with the package name as the id.
     */
    public void openAppRating(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
