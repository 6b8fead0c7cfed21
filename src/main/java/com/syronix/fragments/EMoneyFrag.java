/*
 * Shows a web page inside the landing activity's frame in a WebView, loading the URL passed to
 * setBusPassURL. onCreateView inflates the layout, sets up the WebView in findId, starts the load
 * in onLoadData and then puts the activity's toolbar into back-arrow mode. The nested client keeps
 * link navigation inside the same WebView and hides the progress bar when a page finishes.
 * goToHome removes the fragment from the frame and restores the toolbar's drawer icon and
 * listener.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

public class EMoneyFrag extends Fragment {

    private ProgressBar progressBar1;
    private WebView webViewEMoney;
    /**
     * Starts empty, so setBusPassURL has to be called before onCreateView, where the load is
     * started.
     */
    private String busPassURL = "";

    public void setBusPassURL(String busPassURL) {
        this.busPassURL = busPassURL;
    }

    public EMoneyFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoney, container, false);
        // findId must run before onLoadData, which uses the webViewEMoney field that findId
        // assigns.
        findId(view);
        onLoadData();
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).setColorOfActionbar();
        ((LandingActivity) getActivity()).app_title.setText(getString(R.string.Emoney));

        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });
        return view;
    }

    private void onLoadData() {
        // onCreateView runs on the main thread, so Activity.runOnUiThread runs this Runnable
        // straight away.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewEMoney.loadUrl(busPassURL);
            }
        });
        webViewEMoney.setWebViewClient(new myWebClient());
    }

    private void findId(View view) {
        progressBar1 = view.findViewById(R.id.progressBar1);
        webViewEMoney = view.findViewById(R.id.webViewEMoney);
        // Enables JavaScript and DOM storage; the wide viewport with overview mode scales the page
        // to fit the screen width.
        webViewEMoney.getSettings().setJavaScriptEnabled(true);
        webViewEMoney.getSettings().setUseWideViewPort(true);
        webViewEMoney.getSettings().setLoadWithOverviewMode(true);
        webViewEMoney.getSettings().setDomStorageEnabled(true);
        webViewEMoney.clearHistory();
    }

    public class myWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link in this WebView instead of
            // passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing in this class shows the bar again, so later navigations in the WebView run
            // without it.
            progressBar1.setVisibility(View.GONE);
        }
    }

    void goToHome() {
        ((LandingActivity) getActivity()).initDrawer();
        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);

        // Removes whatever fragment is currently in framLay, which is this one while it is on
        // screen.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();

        ((LandingActivity) getActivity()).setTitle();
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);

        ((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));

    }

}
