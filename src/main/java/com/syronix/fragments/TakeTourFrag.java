/*
 * Shows the selected agency's tour page in a WebView and lets the user leave it with a back press
 * from either button. Every link opens inside the same WebView. After each page load both buttons
 * are hidden, then btnLetsRide appears on pages whose URL contains isLastPage=1, btnSkip on other
 * pages under the tour URL, and neither elsewhere.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syronix.R;
import com.syronix.common.ConstantData;

public class TakeTourFrag extends Fragment {

	private WebView webViewTakeTour;
	private Button btnLetsRide, btnSkip;
	private ProgressBar progressBar1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.take_tour_frag, container,
				false);

		findId(rootView);
		onLoadData();

		return rootView;
	}

	private void onLoadData() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webViewTakeTour.loadUrl(getTakeTourURL());
			}
		});

		webViewTakeTour.setWebViewClient(new myWebClient());

		btnSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		btnLetsRide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

	}

	private void findId(View v) {
		progressBar1 = v.findViewById(R.id.progressBar1);
		webViewTakeTour = v.findViewById(R.id.webViewTakeTour);
		btnLetsRide = v.findViewById(R.id.btnLetsRide);
		btnSkip = v.findViewById(R.id.btnSkip);

		// JavaScript, a wide viewport and overview mode let the tour page scale itself to the
		// screen width.
		webViewTakeTour.getSettings().setJavaScriptEnabled(true);
		webViewTakeTour.getSettings().setUseWideViewPort(true);
		webViewTakeTour.getSettings().setLoadWithOverviewMode(true);
		webViewTakeTour.clearHistory();
	}

	private void manageButtons(boolean isLastPage) {
		if (isLastPage) {
			btnLetsRide.setVisibility(View.VISIBLE);
			btnSkip.setVisibility(View.GONE);
		} else {
			btnLetsRide.setVisibility(View.GONE);
			btnSkip.setVisibility(View.VISIBLE);
		}
	}

	public class myWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progressBar1.setVisibility(View.GONE);
			btnLetsRide.setVisibility(View.GONE);
			btnSkip.setVisibility(View.GONE);

			// The last-page check runs first, so a tour URL carrying isLastPage=1 shows
			// btnLetsRide, not btnSkip.
			if (url.contains("isLastPage=1")) {
				manageButtons(true);
			} else if (url.startsWith(getTakeTourURL())) {
				manageButtons(false);
			}

		}
	}

	private String getTakeTourURL() {
		String toturURL = "";
		toturURL = ConstantData.getSelectedAgency(getActivity())
				.getTakeATourUrl();
		if (!toturURL.startsWith("http")) {
			toturURL = toturURL.replace("www.", "https://");
		}
		return toturURL;
	}

}
