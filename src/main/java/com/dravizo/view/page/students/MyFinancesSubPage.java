/*
 * Shows the signed-in user's account balance, a named secondary balance and an account-hold
 * status. refreshUIImpl requests the user's finance record from the webservice sub-controller. Its
 * callback posts refreshUIRun to the main activity's UI thread. refreshUIRun either fills the text
 * views found in initComponents or swaps the container's content for a "not available" footer.
 * viewAdded calls refreshUI each time the page is shown.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLListSectionHeader;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.net.HttpURLConnection;

public class MyFinancesSubPage extends AbstractSubPage {

	/**
	 * Parent of the balance and hold rows; when no finance record is returned, all of its children
	 * are replaced by a single footer.
	 */
	private LinearLayout mainContainer;
	
	private TextView accountBalanceTextView;
	private OLLListSectionHeader secondaryBalanceTitle;
	private TextView secondaryBalanceTextView;
	private TextView accountHoldTextView;
	
	
	public MyFinancesSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_FINANCES;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_finances;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_finances;
	}
	
	
	@Override
	protected void initComponents(View rootView){
		// These lookups must run before refreshUIRun, which uses all four views without null
		// checks.
		this.mainContainer = (LinearLayout)this.findViewById(R.id.subpage_my_finances_account_main_container);
		
		this.accountBalanceTextView = (TextView)this.findViewById(R.id.subpage_my_finances_account_balance_textview);
		this.secondaryBalanceTitle = (OLLListSectionHeader)this.findViewById(R.id.subpage_my_finances_secondary_balance_title);
		this.secondaryBalanceTextView = (TextView)this.findViewById(R.id.subpage_my_finances_secondary_balance_textview);
		this.accountHoldTextView = (TextView)this.findViewById(R.id.subpage_my_finances_account_hold_textview);
		
	}
	
	
	
	/**
	 * Requests the user's financial information.
	 * The page is closed when it can't be retrieved, unless the server answered 404.
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		this.controller.getWebserviceAPISubController().getUserFinance(new GetRequestCallBack<UserFinance>() {
			@Override
			protected void requestResult(@Nullable final UserFinance userFinance,int responseCode, String responseString) {
				// A null result with 404 means there is no finance record: the page stays open and
				// shows the footer. Any other null result closes the page, and the code still goes
				// on to post the UI update below.
				if (userFinance == null && responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
					MyFinancesSubPage.this.closeSubPage();
				}
				// The view changes are posted to the UI thread. refreshEndRunnable runs only after
				// refreshUIRun, so the caller learns the refresh ended once the views are updated.
				MyFinancesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MyFinancesSubPage.this.refreshUIRun(userFinance);
						refreshEndRunnable.run();
					}
				});
				
				
			}
		});
	}
	
	
	
	private void refreshUIRun(@Nullable UserFinance userFinance){
		if(userFinance == null){
			
			// Clears the balance and hold rows and puts one full-width message in their place.
			this.mainContainer.removeAllViews();
			this.mainContainer.addView(AbstractFeedArrayAdapter.createFooterView(this.controller.getMainActivity(), null,
					this.controller.getMainActivity().getString(R.string.financial_information_not_available), null, null),
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
		}else{
			// Currency and amount are joined with a space; for example, "CAD" and 120.00 give "CAD
			// 120.00". Java string concatenation prints a null currency as "null".
			this.accountBalanceTextView.setText(userFinance.balance_currency + " " + userFinance.balance);
			
			this.secondaryBalanceTitle.setText(userFinance.secondary_balance_name);
			this.secondaryBalanceTextView.setText(userFinance.secondary_balance_currency + " " + userFinance.secondary_balance);
			
			// The boolean hold flag picks one of two string resources.
			int hold_str_id = userFinance.hold ? R.string.account_hold_effective : R.string.no_account_hold;
			this.accountHoldTextView.setText(hold_str_id);	
		}
		
		// Hides the wait view in both branches, so the spinner also stops when the footer is
		// shown.
		this.setWaitViewVisible(false);
	}
	
	
	
	/**
	 * Reloads the finance data every time the page view is added.
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		this.refreshUI();
	}
	
	
	
}
