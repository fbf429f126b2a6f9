/*
 * Runs a theme app's start screen, which shows a background image scrolling sideways in a WebView,
 * an animated logo fragment, and three text buttons for applying the theme, opening more apps and
 * rating. The buttons start invisible and fade in once the logo's fill starts. On each start, a
 * consent dialog appears until its OK button stores consent in the "localPreferences" file. An
 * interstitial ad is requested at creation when a network is up. On a click with a connection and
 * a loaded ad, the ad is shown and the shared show flag is set, and the button's action then waits
 * for onAdClosed, which also requests a new ad. Otherwise the action runs at once. Applying the
 * theme sends ACTION_MYTHEME naming this package to the launcher package com.gau.go.launcherex and
 * opens that launcher, or opens the Install activity when the launcher is absent.
 */
package com.synotro.themes.gold;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.synotro.themes.gold.util.AnimatedLogoFragment;

/**
 * Hosts the logo fragment, so it extends FragmentActivity. The fragment itself is still looked up
 * through the framework fragment manager in onCreate.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Used as the package id in both store links of the rate button, and as the default for the
     * theme package sent to the launcher.
     */
    public static final String APP_NAME = "com.synotro.themes.gold";
    /**
     * The action of the broadcast that hands this theme to GO Launcher.
     */
    public static final String ACTION_MYTHEME = "com.gau.go.launcherex.MyThemes.mythemeaction";
    /**
     * Holds the value of the "pkgname" extra in every theme broadcast. It is copied from APP_NAME
     * when the class initialises and is public and non-final, so other code can change which
     * package the launcher is told to apply.
     */
    public static String DEFAULT_THEME_PACKAGE_3_NEWER = APP_NAME;
    public CustomAlertDialog mDialog;
    private static final int NOTE_RATE = 30000;
    private SharedPreferences mPref;
    private InterstitialAd interstitial;
    /**
     * True from the moment a button shows an interstitial until that ad's onAdClosed runs. One
     * field serves all three buttons, and click handlers read it right after trying to show an ad.
     */
    private boolean show = false;
    String images[] = { "background.jpg", };
    /**
     * onStart runs every time the activity becomes visible, so the dialog comes back on each start
     * until OK is pressed. Learn More, or dismissing the dialog in any other way, leaves the flag
     * unset.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onStart() {

        super.onStart();

        // A missing "isFirstRun" key reads as true, so a fresh install always gets the dialog.
        final SharedPreferences settings = getSharedPreferences(
                "localPreferences", Context.MODE_PRIVATE);

        if (settings.getBoolean("isFirstRun", true))
        {

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.stat_notify_error)
                    .setTitle("Cookies Consent")
                    .setMessage("    We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. \n \n    We also share such identifiers and other information from your device with our social media, advertising and analytics partners. \n    In order to use this App your consent is required.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            // Only the OK button stores false. commit writes to storage
                            // synchronously, and the lint warning for it is suppressed on the
                            // method.
                            settings.edit().putBoolean("isFirstRun", false)
                                    .commit();
                        }
                    }).setNeutralButton("Learn More", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            // Opens the privacy page through ACTION_VIEW. The flag stays true, so
                            // the consent dialog will show again on the next start.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri
                                            .parse("http://www.publisher.example/#!privacypolicy/c1t44")));
                        }
                    }).create();
            // getButton returns null until the dialog has been created. The icon for the positive
            // button is therefore set in the show listener, not before show.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE)
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_yes, 0, 0, 0);
                }
            });
            alert.show();

        }
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, so any listener that a click
     * set on the previous instance is dropped with it. Loading is asynchronous: isLoaded stays
     * false until the request completes. The empty callbacks here are replaced on the instance
     * whenever a click shows the ad. The ad unit id comes from the adsint string resource.
     */
    public void loadads() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.adsint));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });

        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when a default network exists and reports itself both available and
     * connected. getActiveNetworkInfo returns null when there is no default network, which the
     * first test guards against.
     */
    public boolean checkForInternetConnection(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm.getActiveNetworkInfo()!=null &&cm.getActiveNetworkInfo().isAvailable()&&cm.getActiveNetworkInfo().isConnected()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Resolves the package's launch intent through the package manager and starts it. An
     * ActivityNotFoundException from startActivity is swallowed, so the caller carries on either
     * way.
     */
    private void startGOLauncher(String packageName)
    {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

        try
        {
            startActivity(launchIntent);
            return;
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Detects an installed package by trying to create a context for it. NameNotFoundException
     * means the package is not installed, which gives false.
     */
    public boolean isPackageInstalled(String packagename)
    {
        try
        {
            createPackageContext(packagename, CONTEXT_IGNORE_SECURITY);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads are requested only if a network is up at creation time. Otherwise interstitial
        // stays null, which is why every click checks it before use.
        if (checkForInternetConnection()) {
            loadads();
        }


        setContentView(R.layout.loading_layout);

        final Animation animation = AnimationUtils
                .loadAnimation(this, R.animator.fade_in);
        // The bitmap is decoded only to read its size. Scaling to the device height gives the
        // width the image takes when drawn at full screen height.
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                R.drawable.background_ins);
        int imageheight = image.getHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deviceheight = dm.heightPixels;
        // Dividing as floats keeps the fraction. For a 1280-pixel-tall image on a 1920-pixel-tall
        // screen the ratio is 1.5, not the 1 that integer division would give.
        float ratio = (float) deviceheight / imageheight;

        // Continuing the example, a 1024-pixel-wide image scales to 1024 × 1.5 = 1536.0 pixels,
        // the width the delayed scroll works from.
        final float width = image.getWidth() * ratio;

        final WebView webView = findViewById(R.id.background);
        // The background is kept from taking focus, so key focus stays with the buttons laid over
        // it.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        // height="100%" on the img scales the picture to the page height, and its width follows in
        // proportion. The body has no margin, so the image starts at the left edge before the
        // scroll.
        String html = "<html> <head> <style type=\"text/css\">body { margin:0; position: absolute;}  </style>  </head> <body><div ><img style=\"position : relative; display: inline-block; right: auto; left: auto; \" src=" + images[0]  + " align=\"middle\" height=\"100%\"></div></body></html>";
        webView.loadDataWithBaseURL("file:///android_res/drawable/", html,
                "text/html", "utf-8", null);
        webView.setHorizontalScrollBarEnabled(true);

        // A transparent background lets the layout behind show through until the page has drawn.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocusFromTouch();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Scroll the background sideways by 30% of its scaled width
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The cast applies to the whole product, so a width of 1536.0 scrolls
                        // 460 pixels, 30% of it rounded down.
                        webView.scrollBy((int) (width / 100 * 30), 0);
                    }
                }, 500);
            }
        });
        // The fade_in animation runs on the WebView while the page loads.
        webView.startAnimation(animation);

        final TextView applyTheme = findViewById(R.id.apply_theme);
        // All three buttons start fully transparent. They become visible only through the logo's
        // fill callback below.
        applyTheme.setAlpha(0f);
        final TextView moreApps = findViewById(R.id.more_apps);
        moreApps.setAlpha(0f);
        final TextView rate = findViewById(R.id.rate);
        rate.setAlpha(0f);

        // One Typeface instance is shared by all three buttons, which must be TextViews in the
        // layout.
        final Typeface buttonFont = Typeface.createFromAsset(getAssets(),
                "NanumBrushScript-Regular.ttf");
        applyTheme.setTypeface(buttonFont);

        rate.setTypeface(buttonFont);
        moreApps.setTypeface(buttonFont);

        // The lookup goes through the framework fragment manager, so the fragment in the layout
        // must be a framework fragment for this cast to succeed.
        final AnimatedLogoFragment logo = (AnimatedLogoFragment) getFragmentManager()
                .findFragmentById(R.id.animated_logo_fragment);
        // reset is called before the callback is attached, and start is posted 500 ms later, so
        // the fill callback is in place before the logo animation begins.
        logo.reset();
        logo.setOnFillStartedCallback(new Runnable() {
            @Override
            public void run() {
                // Each button fades to full opacity over 1000 ms, all starting together.
                applyTheme.animate().alpha(1).setDuration(1000);
                moreApps.animate().alpha(1).setDuration(1000);
                rate.animate().alpha(1).setDuration(1000);


            };
        });

        new Handler().postDelayed(new Runnable() {
            public void run() {
                logo.start();
            }
        }, 500);
        // Opens the developer's page in the store, behind an interstitial when one is ready. If no
        // activity handles the first link, the catch block repeats the same steps but uses a
        // market search link in the offline case.
        findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (checkForInternetConnection()){
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                show = true;
                            }
                        }
                    } else {
                        // Offline: the developer page opens at once, and the follow-up checks
                        // below do nothing because show is false and there is no connection.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en")));
                    }

                    // The show flag is set only when an interstitial was actually shown. In that
                    // case the store link waits for onAdClosed; otherwise, with a connection, it
                    // opens at once (without one, the branch above has opened it). The flag is a
                    // field shared by all three buttons, and it is cleared only in onAdClosed.
                    if (show) {
                        // The listener on the ad now showing takes over. When the ad closes it
                        // requests a fresh ad, opens the developer page and clears show.
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadads();
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri
                                                .parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en")));
                                show = false;
                            }
                        });

                    } else if (checkForInternetConnection()) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri
                                        .parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en")));
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    try {
                        if (checkForInternetConnection()) {
                            if (interstitial != null) {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                    show = true;
                                }
                            }
                        } else {
                            // Offline retry: opens a market-scheme search for the publisher's
                            // apps.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher")));
                        }

                        if (show) {
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadads();
                                    show = false;

                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri
                                                    .parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en")));
                                }
                            });

                        } else if (checkForInternetConnection()) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri
                                            .parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en")));
                        }
                    } catch (NullPointerException n) {

                    }
                }
            }
        });
        // Applies the theme through the launcher, behind an interstitial when one is ready. The
        // same sequence appears three times: directly when offline, inside onAdClosed after an ad,
        // and directly when online with no ad shown. The catch block repeats the whole flow once.
        findViewById(R.id.apply_theme).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (checkForInternetConnection()){
                                if (interstitial != null) {
                                    if (interstitial.isLoaded()) {
                                        interstitial.show();
                                        show = true;
                                    }
                                }
                            }else if (isPackageInstalled("com.gau.go.launcherex")) {
                                Intent themeIntent = new Intent(ACTION_MYTHEME);
                                // The broadcast carries "type" 1 and "pkgname" set to
                                // DEFAULT_THEME_PACKAGE_3_NEWER, naming this theme's package to
                                // the launcher.
                                themeIntent.putExtra("type", 1);
                                themeIntent.putExtra("pkgname",
                                        DEFAULT_THEME_PACKAGE_3_NEWER);
                                // The broadcast is sent before the launcher is brought up.
                                sendBroadcast(themeIntent);

                                startGOLauncher("com.gau.go.launcherex");
                                Intent launchIntent = MainActivity.this
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                "com.gau.go.launcherex");

                                // finish only marks the activity to close, so the startActivity
                                // call that follows still runs from this activity.
                                finish();
                                try {
                                    startActivity(launchIntent);
                                    finish();
                                } catch (ActivityNotFoundException ignored) {
                                }

                            } else {
                                // The launcher is not installed, so the Install activity opens
                                // instead.
                                startActivity(new Intent(MainActivity.this,
                                        Install.class));
                            }
                            // An ad was shown, so applying the theme waits until the ad closes. At
                            // that point a new ad is requested and the install check runs again,
                            // since the answer may have changed while the ad was open.
                            if (show) {
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        loadads();
                                        show = false;
                                        if (isPackageInstalled("com.gau.go.launcherex")) {
                                            Intent themeIntent = new Intent(ACTION_MYTHEME);
                                            themeIntent.putExtra("type", 1);
                                            themeIntent.putExtra("pkgname",
                                                    DEFAULT_THEME_PACKAGE_3_NEWER);
                                            sendBroadcast(themeIntent);

                                            startGOLauncher("com.gau.go.launcherex");

                                            Intent launchIntent = getPackageManager()
                                                    .getLaunchIntentForPackage(
                                                            "com.gau.go.launcherex");

                                            finish();
                                            try {
                                                startActivity(launchIntent);
                                                finish();
                                            } catch (ActivityNotFoundException ignored) {
                                            }
                                        } else {
                                            startActivity(new Intent( MainActivity.this,Install.class));
                                        }
                                    }
                                });
                            } else if (checkForInternetConnection()) {
                                if (isPackageInstalled("com.gau.go.launcherex")) {
                                    Intent themeIntent = new Intent(ACTION_MYTHEME);
                                    themeIntent.putExtra("type", 1);
                                    themeIntent.putExtra("pkgname",
                                            DEFAULT_THEME_PACKAGE_3_NEWER);
                                    sendBroadcast(themeIntent);

                                    startGOLauncher("com.gau.go.launcherex");


                                    Intent launchIntent= getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    "com.gau.go.launcherex");


                                    finish();
                                    try {
                                        startActivity(launchIntent);
                                        finish();
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                } else {
                                    startActivity(new Intent( MainActivity.this,Install.class));
                                }
                            }
                        } catch (android.content.ActivityNotFoundException anfe) {
                            try {
                                if (checkForInternetConnection()) {
                                    if (interstitial != null) {
                                        if (interstitial.isLoaded()) {
                                            interstitial.show();
                                            show = true;
                                        }
                                    }
                                } else if (isPackageInstalled("com.gau.go.launcherex")) {
                                    Intent themeIntent = new Intent(ACTION_MYTHEME);
                                    themeIntent.putExtra("type", 1);
                                    themeIntent.putExtra("pkgname",
                                            DEFAULT_THEME_PACKAGE_3_NEWER);
                                    sendBroadcast(themeIntent);

                                    startGOLauncher("com.gau.go.launcherex");
                                    Intent launchIntent = MainActivity.this
                                            .getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    "com.gau.go.launcherex");

                                    finish();
                                    try {
                                        startActivity(launchIntent);
                                        finish();
                                    } catch (ActivityNotFoundException ignored) {
                                    }

                                } else {
                                    startActivity(new Intent(MainActivity.this,
                                            Install.class));
                                }
                                if (show) {
                                    interstitial.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            loadads();
                                            show = false;
                                            if (isPackageInstalled("com.gau.go.launcherex")) {
                                                Intent themeIntent = new Intent(ACTION_MYTHEME);
                                                themeIntent.putExtra("type", 1);
                                                themeIntent.putExtra("pkgname",
                                                        DEFAULT_THEME_PACKAGE_3_NEWER);
                                                sendBroadcast(themeIntent);

                                                startGOLauncher("com.gau.go.launcherex");

                                                Intent launchIntent = getPackageManager()
                                                        .getLaunchIntentForPackage(
                                                                "com.gau.go.launcherex");

                                                finish();
                                                try {
                                                    startActivity(launchIntent);
                                                    finish();
                                                } catch (ActivityNotFoundException ignored) {
                                                }
                                            } else {
                                                startActivity(new Intent( MainActivity.this,Install.class));
                                            }
                                        }
                                    });
                                } else if (checkForInternetConnection()) {
                                    if (isPackageInstalled("com.gau.go.launcherex")) {
                                        Intent themeIntent = new Intent(ACTION_MYTHEME);
                                        themeIntent.putExtra("type", 1);
                                        themeIntent.putExtra("pkgname",
                                                DEFAULT_THEME_PACKAGE_3_NEWER);
                                        sendBroadcast(themeIntent);

                                        startGOLauncher("com.gau.go.launcherex");


                                        Intent launchIntent = getPackageManager()
                                                .getLaunchIntentForPackage(
                                                        "com.gau.go.launcherex");


                                        finish();
                                        try {
                                            startActivity(launchIntent);
                                            finish();
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                    } else {
                                        startActivity(new Intent(MainActivity.this,
                                                Install.class));
                                    }
                                }
                            } catch (NullPointerException n) {

                            }

                        }

                    }

                });
        // Opens this app's store listing, behind an interstitial when one is ready. The first
        // attempt uses the market scheme.
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (checkForInternetConnection()) {
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                show = true;
                            }
                        }
                    } else {
                        // Offline: the market listing opens at once, and the follow-up checks
                        // below are skipped because show is false and there is no connection.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + APP_NAME)));
                    }
                    if (show) {
                        // After the ad closes, a new ad is requested, show is cleared and the
                        // listing opens.
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                loadads();
                                show = false;

                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + APP_NAME)));
                            }
                        });

                    } else if (checkForInternetConnection()) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + APP_NAME)));
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    // No app opens the market scheme, so the retry opens the store's web page.
                    try {
                        if (checkForInternetConnection()) {
                            if (interstitial != null) {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                    show = true;
                                }
                            }
                        } else {
                            // The https form of the same listing, for the retry when the market
                            // scheme found no handler.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + APP_NAME)));
                        }
                        if (show) {
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    loadads();
                                    show = false;

                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + APP_NAME)));
                                }
                            });

                        } else if (checkForInternetConnection()) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + APP_NAME)));
                        }
                    } catch (NullPointerException n) {

                    }

                }
            }
        });
    }

    /**
     * Returns true without adding any items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the activity. Key presses
     * are passed to AlertDialog unchanged.
     */
    class CustomAlertDialog extends AlertDialog {

        public CustomAlertDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            return super.onKeyDown(keyCode, event);
        }
    }


}
