/*
 * A privacy policy page with a banner ad that is requested on every resume; closing it through the
 * back button also shows an ad.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.google.android.gms.ads.AdView;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        mAdView = findViewById(R.id.adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataSource.getInstance().adsClass.bannerRequest(mAdView);
    }

    public void backButton(View view) {
        // The ad request is made after finish() and uses this activity as its context.
        finish();

        DataSource.getInstance().adsClass.showAds(this);
    }
}
