/*
 * Runs the welcome tour: a swipeable text pager with a circle indicator, mirrored by a fading
 * image flipper that steps forward or back as pages change. If the catalog has not been saved yet,
 * onCreate starts library initialization. Its callback, onLibraryInitialized, calls
 * addCatalogAsync, which builds an OPDS custom link from the catalog URL in resources, reloads its
 * info through UIUtil.wait, registers it with NetworkLibrary and stores the saved flag in
 * preferences. continueToApp only proceeds once that flag is set.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.viewpagerindicator.CirclePageIndicator;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.Util;
import cz.cynobex.mobile.app.palm.adapter.WelcomeTourAdapter;
import cz.cynobex.mobile.app.palm.fragment.WelcomePagerFragment;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;
import cz.cynobex.mobile.app.util.UIUtil;

import org.geometerplus.fbreader.network.ICustomNetworkLink;
import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.opds.OPDSCustomNetworkLink;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoWithDate;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.util.MimeType;

public class WelcomeActivity extends FragmentActivity implements WelcomePagerFragment.ClickEventsListener, Util.LibraryInitCallback {

    @InjectView(R.id.imageFlipper) ViewFlipper flipper;
    @InjectView(R.id.welcomeTextPager) ViewPager tourPager;
    @InjectView(R.id.pagerIndicator) CirclePageIndicator pagerIndicator;

    //Flipper info
    private int[] imgs;
    /**
     * Paired with imgs by index; populateViewFlipper reads entries 0 to 2 of both arrays.
     */
    private String[] labels;

    /**
     * Starts from preferences and turns true once the catalog link is added; continueToApp waits
     * on it.
     */
    private boolean isCatalogSaved;
    /**
     * Created by loadInfoByUri on the first addCatalogAsync call and reused afterwards.
     */
    private ICustomNetworkLink link;
    private final INetworkLink.Type TYPE = INetworkLink.Type.Custom;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cynobex_welcome);
        isCatalogSaved = PreferenceUtil.isCatalogSaved(this);
        ButterKnife.inject(this);

        imgs = new int[]{R.drawable.logo_large, R.drawable.logo_catalog_large,R.drawable.logo_library_large };
        // The first page's label is empty, so it shows the logo alone.
        labels = new String[]{"",getString(R.string.WelcomeCatalogLabel),getString(R.string.WelcomeLibraryLabel) };

        tourPager.setAdapter(new WelcomeTourAdapter(getSupportFragmentManager()));
        pagerIndicator.setViewPager(tourPager);
        pagerIndicator.setOnPageChangeListener(pageChangeListener);
        pagerIndicator.setCentered(true);
        pagerIndicator.setSnap(true);

        populateViewFlipper();

        // With the catalog already saved, library initialization and catalog registration are
        // skipped.
        if (!isCatalogSaved) {
            Util.initLibraryAsync(this,this);
        }
    }

    /**
     * When no link exists, loadInfoByUri creates one before returning, so the setters below have a
     * link. It also starts an info reload whose success callback re-enters this method with the
     * link already set. Each pass sets the title, summary and Atom catalog URL, adds the link to
     * the library, synchronizes it and persists the saved flag.
     */
    private void addCatalogAsync() {
        final String catalogUrl = getString(R.string.CynobexOPDSLink);
        final String title = getString(R.string.CynobexCatalogTitle);
        final String summary = getString(R.string.CynobexCatalogSummary);
        Uri uri;
        try {
            uri = Uri.parse(catalogUrl);
        } catch (Throwable e) {
            // A parse failure is turned into an unchecked exception.
            throw new RuntimeException("CynoBex url broken? Not possible!");
        }

        if (link == null) {
            loadInfoByUri(uri);
        }

        link.setTitle(title);
        link.setSummary(summary);
        link.setUrl(UrlInfo.Type.Catalog, uri.toString(), MimeType.APP_ATOM_XML);
        NetworkLibrary library = NetworkLibrary.Instance();
        library.addCustomLink(link);
        library.synchronize();
        isCatalogSaved = true;
        PreferenceUtil.setCatalogSaved(this);
    }

    /**
     * The new link gets id -1, the custom type, the URI host as its site name and one Atom catalog
     * URL.
     */
    private void loadInfoByUri(Uri uri) {
        final String urlString = uri.toString();
        final String siteName = uri.getHost();

        UrlInfoCollection<UrlInfoWithDate> urlInfos = new UrlInfoCollection<UrlInfoWithDate>();
        urlInfos.addInfo(new UrlInfoWithDate(UrlInfo.Type.Catalog, urlString, MimeType.APP_ATOM_XML));
        this.link = new OPDSCustomNetworkLink(
                -1,
                TYPE,
                siteName,
                null, null, null, urlInfos
        );
        Runnable loadInfoRunnable = new Runnable() {
            private String myError;
            @Override
            public void run() {
                try {
                    // A network error leaves its message in myError, and the UI-thread callback
                    // then skips calling addCatalogAsync.
                    myError = null;
                    link.reloadInfo(false, false);
                } catch (ZLNetworkException e) {
                    myError = e.getMessage();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myError == null) {
                            addCatalogAsync();
                        }
                    }
                });
            }
        };
        UIUtil.wait("loadingCatalogInfo", loadInfoRunnable, this);
    }

    private void populateViewFlipper() {
        // Builds three pages, each a centered vertical layout holding a square logo sized from the
        // dimension resource and a 17sp label in the main color and Roboto Regular.
        final int imageSize = (int)getResources().getDimension(R.dimen.welcome_logo_image_size);
        final int mainTextColor = getResources().getColor(R.color.cynobex_main_color);
        final Typeface robotoRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");

        for(int i=0; i < 3; i++) {
            LinearLayout container = new LinearLayout(this);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.VERTICAL);

            ImageView view = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            view.setLayoutParams(params);
            view.setImageResource(imgs[i]);
            container.addView(view);

            TextView text = new TextView(this);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(textParams);
            text.setGravity(Gravity.CENTER);
            text.setText(labels[i]);
            text.setTextColor(mainTextColor);
            text.setTypeface(robotoRegular);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            container.addView(text);
            flipper.addView(container, containerParams);
        }

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // Both fades last 300 ms, so the old page fades out while the new one fades in.
        fadeIn.setDuration(300);
        Animation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        fadeOut.setDuration(300);
        flipper.setInAnimation(fadeIn);
        flipper.setOutAnimation(fadeOut);
    }

    @Override
    public void onLibraryInitialized() {
        addCatalogAsync();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps the previous page so the flipper follows the swipe: going from page 0 to 1 calls
        // showNext, and going from 2 back to 1 calls showPrevious.
        int lastPagePosition = 0;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
           if (position > lastPagePosition) { // ->Forward animation
                flipper.showNext();
            } else { // <-- Backward animation
                flipper.showPrevious();
            }

            lastPagePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void continueToApp() {
        if (isCatalogSaved) {
            boolean isUserWelcomed = PreferenceUtil.isUserWelcomed(this);
            if (!isUserWelcomed) {
                PreferenceUtil.setUserWelcomed(this);
                Intent main = new Intent(this, LauncherActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
            }
            finish();
        }
    }
}
