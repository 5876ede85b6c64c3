/*
 * Opens one campus link in one of three ways, chosen once in initComponents from the link type and
 * its web URL. App links get a button that hands the URL to the system. PDF URLs get a button that
 * downloads the file, or reuses a cached copy, and opens it with the system PDF viewer. Every
 * other link hides the button and loads in an embedded web view with JavaScript enabled. The
 * webView field is shared by back-button handling and kill; kill destroys it and sets it to null,
 * so later back presses skip it.
 */
package com.dravizo.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.Locale;

/**
 * Sub page opening a campus link inside the app: web pages are shown in a web view,
 * a PDF file is downloaded and opened by the system viewer, an Android app link is opened by the Play Store.
 */
public class CampusLinkDetailsSubPage extends AbstractSubPage {
	
	@NonNull
	private final CampusLink campusLink;
	
	// --- UI Components ---
	private WebView webView;
	
	public CampusLinkDetailsSubPage(MainView _mainView, @NonNull CampusLink _campusLink) {
		super(_mainView);
		this.campusLink = _campusLink;
		this.setTitleString(_campusLink.name);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_OPEN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_link_details;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents(View view) {
		this.webView = (WebView) view.findViewById(R.id.subpage_campus_link_details_webview);
		Button openButton = (Button) view.findViewById(R.id.subpage_campus_link_details_open_button);
		
		// The URL is computed once and captured by whichever click listener is installed below.
		final String linkUrl = this.campusLink.getWebLinkUrl();
		
		// The app-link test runs before the PDF test, so an app link whose URL ends in .pdf still
		// gets the store button.
		if (this.campusLink.link_type == CampusLink.TYPE_AND_APP) {
			this.webView.setVisibility(View.GONE);
			openButton.setText(R.string.go_to_play_store);
			openButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					try {
						CampusLinkDetailsSubPage.this.controller.openUrlWithSystemDefault(linkUrl);
					}
					catch (Throwable t) {
						//there may be no app to open the link
						t.printStackTrace();
					}
					_callback.onUIActionCompleted();
				}
			});
		}
		else if (isPDFUrl(linkUrl)) {
			this.webView.setVisibility(View.GONE);
			openButton.setText(R.string.download);
			openButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PDF_BUTTON) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					CampusLinkDetailsSubPage.this.actionOpenPDF(linkUrl);
					_callback.onUIActionCompleted();
				}
			});
		}
		else {
			openButton.setVisibility(View.GONE);
			
			// The wait view stays visible until onPageFinished hides it.
			this.setWaitViewVisible(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
					//the followed links stay in the page
					return false;
				}
				
				@Override
				public void onPageFinished(WebView _view, String _url) {
					CampusLinkDetailsSubPage.this.setWaitViewVisible(false);
				}
			});
			this.webView.loadUrl(linkUrl);
		}
	}
	
	private static boolean isPDFUrl(@Nullable String _url) {
		if (_url == null) {
			return false;
		}
		//ignore the query string
		String path = _url.split("[?#]")[0];
		return path.toLowerCase(Locale.US).endsWith(".pdf");
	}
	
	private void actionOpenPDF(String _url) {
		// The callback hides the wait view in every case; a null file path means the download
		// failed, and nothing is opened.
		this.setWaitViewVisible(true);
		this.controller.downloadOrGetCacheFileForUrl(_url, ".pdf", new Callback<String>() {
			@Override
			public void result(@Nullable String _filePath) {
				CampusLinkDetailsSubPage.this.setWaitViewVisible(false);
				if (_filePath == null) {
					return;
				}
				try {
					CampusLinkDetailsSubPage.this.controller.openPDFFileWithSystemDefault(_filePath);
				}
				catch (Throwable t) {
					//there may be no PDF viewer
					t.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		//the back button goes back in the pages visited in the web view first
		if ((this.webView != null) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		// Once kill has set webView to null, this falls straight through to the default back
		// handling.
		return super.interceptBackButtonAction();
	}
	
	@Override
	public synchronized void kill() {
		// The base kill runs first; the web view is then destroyed and the field cleared so no
		// later call reaches a destroyed view.
		super.kill();
		
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}
	}
}
