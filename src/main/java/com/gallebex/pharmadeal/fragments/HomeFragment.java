/*
 * Home screen with three option tiles and a rotating ad pager. onAttach keeps the hosting
 * DrugsAndPrescription activity, and the shared listener sends each tile's click to it, or for
 * tele-order to its parent Pharmadeal activity. Ads come from Globals.adUrls, which is filled from
 * DbWrapper when it is not yet a valid list. setImages adds one ImageView per ad, and a tap opens
 * that ad's action URL. startPager then adds the pager control and a Timer that moves the pager
 * until onDestroyView cancels it.
 */
package com.gallebex.pharmadeal.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallebex.custom.adpager.ADPager;
import com.gallebex.fileutils.ImageLoader;
import com.gallebex.pharmadeal.DrugsAndPrescription;
import com.gallebex.pharmadeal.Pharmadeal;
import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.GoNextListener;
import com.gallebex.pharmadeal.datacache.DbWrapper;
import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {

    private View parentView;
    private int position;
    private Context context;
    private FragmentTransaction ft;
    private GoNextListener goNextListener;
    private FrameLayout drugSearch;
    private FrameLayout uploadPrescription;
    private FrameLayout teleOrder;

    private DrugsAndPrescription home;
    /**
     * onDestroyView cancels whatever Timer this field holds. setAnim replaces it on every
     * onCreateView.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private Handler handler;
    private ADPager pager;
    private ProgressBar progressBar;
    private DbWrapper dbWrapper = new DbWrapper();

    /**
     * ft is accepted but not kept. The other values are set straight on the new instance's fields.
     */
    public static HomeFragment init(Context context, FragmentTransaction ft,
                                    int position, GoNextListener goNextListener) {
        HomeFragment f = new HomeFragment();
        f.context = context;
        f.position = position;
        f.goNextListener = goNextListener;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a DrugsAndPrescription.
        // Both click handlers call through this reference.
        home = (DrugsAndPrescription) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.home_options, container, false);
        // context is null when the system made the fragment again instead of init, so the
        // activity is used.
        if (context == null) {
            context = getActivity();
        }
        drugSearch = (FrameLayout) parentView.findViewById(R.id.layout_drug_search);
        uploadPrescription = (FrameLayout) parentView.findViewById(R.id.layout_upload_prescription);
        teleOrder = (FrameLayout) parentView.findViewById(R.id.layout_tele_order);
        pager = (ADPager) parentView.findViewById(R.id.pager);
        pager.setOnClickListener(listener);

        progressBar = (ProgressBar) parentView.findViewById(R.id.pb_addImg);
        // Globals.adUrls is shared across instances, so the database is read only when it does not
        // yet hold a valid list. The cast requires the stored list to be an ArrayList.
        if (!Utils.isValidArrayList((ArrayList<?>) Globals.adUrls))
            loadFromDatabase();
        else
            setImages();

        drugSearch.setOnClickListener(listener);
        uploadPrescription.setOnClickListener(listener);
        teleOrder.setOnClickListener(listener);

        startPager();
        return parentView;
    }

    // The pager's timer goes with the view; onCreateView starts a new one for the next view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_drug_search:
                    if (null != home)
                        home.goToSearch();

                    break;
                case R.id.layout_upload_prescription:
                    if (null != home)
                        home.goToPrescription();
                    break;
                case R.id.layout_tele_order:
                    if (null != home) {
                        // Tele-order is handled by the enclosing Pharmadeal activity. getParent is
                        // null when the activity is not embedded, and then the click does nothing.
                        final Pharmadeal parent = (Pharmadeal) home.getParent();
                        if (null != parent)
                            parent.teleOrder();
                    }
                    break;
            }
        }
    };

    /**
     * Globals.adUrls is replaced only when the database returns a valid list. Otherwise the pager
     * stays without images and the global is left as it was.
     */
    private void loadFromDatabase() {
        List<AdUrl> adUrls = dbWrapper.getAllAds(context);

        if (Utils.isValidArrayList((ArrayList<?>) adUrls)) {
            Globals.adUrls = adUrls;
            setImages();
        }
    }

    private void setImages() {
        // Each image's tag is its index in Globals.adUrls, so a tap maps back to its ad. For
        // example, the third image has tag 2 and opens adUrls.get(2).getActionUrl().
        for (int i = 0; i < Globals.adUrls.size(); i++) {

            // Each ad gets its own ImageLoader, but every one of them reports to the same
            // progressBar.
            ImageLoader imageLoader = new ImageLoader(context);
            ImageView iv = getImageView();
            iv.setTag(i);

            pager.addView(iv);
            imageLoader.DisplayImage(Globals.adUrls.get(i).getUrl(), iv, progressBar, false);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The index is looked up in Globals.adUrls when the image is tapped, not when
                    // it is built.
                    int pageNo = (Integer) v.getTag();
                    Utils.logD("Page : " + pageNo);

                    home.openActionPage(Globals.adUrls.get(pageNo).getActionUrl());
                }
            });
        }
    }

    private ImageView getImageView() {
        int padding = 10;
        ImageView imageView = new ImageView(context);
        // LayoutParams sizes are raw pixels, so each ad view is 100 pixels high at any screen
        // density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    private void startPager() {
        pager.addPagerControl();
        setAnim();
    }

    // Advances the ad pager every 3 seconds on the main thread.
    private void setAnim() {
        // A cancelled Timer cannot schedule again, so each call makes a new one. The Handler binds
        // to the calling thread, the main thread in onCreateView, so posted runnables touch the
        // pager there.
        timer = new Timer();
        handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pager != null) {

                            // The last ad's index: from it the screen goes to -1, which
                            // snapToScreen shows as the first ad.
                            int maxPosition = pager.getChildCount() - 1;
                            int current = pager.getCurrentScreen();
                            // With 4 pager children, maxPosition is 3. Screens 0, 1 and 2 advance
                            // to 1, 2 and 3, and from 3 the next value is -1.
                            if (current + 1 <= maxPosition)
                                current++;
                            else
                                current = -1;
                            pager.snapToScreen(current);

                        }
                    }
                });
            }
        };
        // Both times are in milliseconds, so the first move comes 3 seconds after scheduling.
        timer.schedule(timerTask, 3000, 3000);
    }
}
