/*
 * Shows a linked academic account as a list of read-only rows, with a header naming the
 * integration and a footer holding an unlink button. The account, integration data and account
 * info are fixed at construction. initComponents builds all the rows once: the account username
 * first, then details of the session's current user. The adapter renders each row through the
 * shared list element display, with adjusted height and margins. When the unlink button is shown,
 * it asks for confirmation, then deletes the account and closes the page.
 */
package com.dravizo.view.page.integration;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AcademicAccountDetailsPage extends AbstractSubPage {

	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	@NonNull
	private final IntegrationData integrationData;
	@NonNull
	private final AcademicAccount academicAccount;
	
	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param academicAccountInfo
	 * @param integrationData
	 * @param academicAccount
	 */
	AcademicAccountDetailsPage(MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationData integrationData, @NonNull AcademicAccount academicAccount) {
		super(mainView);
		this.academicAccountInfo = academicAccountInfo;
		this.integrationData = integrationData;
		this.academicAccount = academicAccount;
	}

	
	
	//
	//IOLLAnalytics Implementation
	//
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ACADEMIC_ACCOUNT_DETAILS;
	}
	
	
	
	//
	//AbstractSubPage
	//

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_academic_account_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.account;
	}
	
	/**
	 * Rows are kept as builders holding a title and a long-description value; the adapter turns
	 * each one into a view.
	 */
	private static SimpleListElementDisplay.SLEDParams.Builder createSLLEDParam(String title, String value) {
		SimpleListElementDisplay.SLEDParams.Builder p = new SimpleListElementDisplay.SLEDParams.Builder().setTitle(title).setLongDescription(value);
		return p;
	}
	
	/**
	 * Only the yes option has an action. Choosing no just dismisses the dialog and leaves the
	 * account linked.
	 */
	private void disconnectAccountAction() {
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setTitle(R.string.unlink_account)
				.setMessage(R.string.unlink_account_confirmation_message)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(new Runnable() {
					
					@Override
					public void run() {
					    // The account is deleted first, then the page is closed.
					    AcademicAccountDetailsPage.this.academicAccountInfo.deleteAcademicAccount();
					    AcademicAccountDetailsPage.this.closeSubPage();
					}
				})
			);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void initComponents(View layout) {
		ListView listView = (ListView) layout.findViewById(R.id.subpage_academic_account_details_listview);
		listView.setFooterDividersEnabled(false);
		
		
		// The header is inflated against the list but not attached (false), so it gets list layout
		// params and is added through addHeaderView.
		View headerLayout = AcademicAccountDetailsPage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_header, listView, false);
		((TextView)headerLayout.findViewById(R.id.subpage_academic_account_details_header_prompt_textview))
			.setText(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(R.string.academic_profile_info_prompt_text, this.integrationData.integration_short_name));
		
		
		View footerLayout = AcademicAccountDetailsPage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_footer, listView, false);
		// Header and footer are added before setAdapter below, which older Android versions
		// require.
		listView.addHeaderView(headerLayout);
		listView.addFooterView(footerLayout);
		
		//addFooter unbind
		View unbindButton = footerLayout.findViewById(R.id.subpage_academic_account_details_unbind_button);	
		// Integrations that allow app auth hide the unlink button. Otherwise a click opens the
		// confirmation dialog.
		if(this.integrationData.allow_app_auth) {
			unbindButton.setVisibility(View.GONE);
		}
		else {
			unbindButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNBIND_INTEGRATION) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					AcademicAccountDetailsPage.this.disconnectAccountAction();
					// This reports completion as soon as the dialog is shown, not after the user
					// answers.
					callback.onUIActionCompleted();
				}
			});
		}
		
		
		
		// Row order: account username, secondary emails, name, academic year, then addresses.
		List<SimpleListElementDisplay.SLEDParams.Builder> pasParams = new ArrayList<SimpleListElementDisplay.SLEDParams.Builder>();
		//add account username/email
		pasParams.add(createSLLEDParam(controller.getMainActivity().getString(R.string.account), this.academicAccount.username));

		//Add account info
		User user = AcademicAccountDetailsPage.this.controller.getSessionManager().getCurrentUser();
		// Without a current user, only the account row is shown.
		if (user != null) {
			// All secondary emails share one row, joined one per line.
			if (!user.secondary_emails.isEmpty()) {
				List<String> emails = new ArrayList<>();
				for (UserSecondaryEmail seUser : user.secondary_emails) {
					emails.add(seUser.secondary_email);
				}
				pasParams.add(createSLLEDParam(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(R.string.secondary_emails), Utils.objectCollectionToStringWithSeparator(emails, "\n")));
			}
			
			// The name row shows the user's username field.
			pasParams.add(createSLLEDParam(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(R.string.name), user.username));

			if (!Utils.isStringNullOrEmpty(user.academic_year)) {
				pasParams.add(createSLLEDParam(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(R.string.academic_year), user.academic_year));
			}
			// With no addresses, a row appears only if the special message is non-empty.
			if (user.addresses.isEmpty()) {
				String specialMessage = OLLController.getSpecialNoAddressesInAcademicAccountMesssage(this.controller.getMainActivity());
				if (!Utils.isStringNullOrEmpty(specialMessage)) {
					pasParams.add(createSLLEDParam(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(R.string.addresses), specialMessage));
				}
			}
			else {
				for (UserPersonalAddress address : user.addresses) {
					// Zero means no label was matched. Address types other than 1 and 0 get no
					// row, so types [1, 2, 0] give a primary and a secondary row.
					int address_type_string_res_id = 0;
					//1: primary address, 0: secondary address
					if (address.address_type == 1) {
						address_type_string_res_id = R.string.primary_address;
					}
					else if (address.address_type == 0) {
						address_type_string_res_id = R.string.secondary_address;
					}
					if (address_type_string_res_id != 0) {
						pasParams.add(createSLLEDParam(AcademicAccountDetailsPage.this.controller.getMainActivity().getString(address_type_string_res_id), User.getAddressToString(address)));
					}
				}
			}
		}
		
		//create adapter
		listView.setAdapter(new OLLArrayAdapter<SimpleListElementDisplay.SLEDParams.Builder>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, pasParams) {

			@SuppressWarnings("synthetic-access")
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when possible and fills the holder from the row's builder.
				SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(AcademicAccountDetailsPage.this.controller, convertView, parent, this.getItem(position));
				
				// Wrap content lets multi-line values, such as several emails, grow the row.
				viewHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				//change margin to 8dp
				int paddingInPixels = (int) AndroidUtils.dipToPixels(AcademicAccountDetailsPage.this.controller.getMainActivity(), 8f);
				ViewGroup.MarginLayoutParams titleTextViewParams = (ViewGroup.MarginLayoutParams) viewHolder.titleTextView.getLayoutParams();
				ViewGroup.MarginLayoutParams longDescriptionTextParams = (ViewGroup.MarginLayoutParams) viewHolder.longDescriptionTextView.getLayoutParams();
				titleTextViewParams.topMargin = paddingInPixels;
				longDescriptionTextParams.bottomMargin = paddingInPixels;
				// Long values are capped at ten lines.
				viewHolder.longDescriptionTextView.setMaxLines(10);
				
				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Every data row is disabled, so rows cannot be selected or clicked.
				return false;
			}
		});
	}

	
}
