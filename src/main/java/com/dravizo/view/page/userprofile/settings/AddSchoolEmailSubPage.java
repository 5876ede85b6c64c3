/*
 * Collects an email address, checks it on the device against the school's email suffixes, and asks
 * the web service to add it to the current user's secondary emails. The suffix list given to the
 * constructor is used three times: in the hint text under the field, in the local check, and in
 * the dialog shown when the address is refused, either here or by the web service with a 400. The
 * validate button drives the whole flow. Empty, malformed and off-domain inputs stop with a dialog
 * before any request is made. Otherwise the page waits, then closes on success or shows an error
 * dialog and lets the user try again.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Sub page that lets the user add an email of his school (one of the school's official email suffixes) to his secondary emails.
 * Once it is added, the web service sends it a link that verifies it.
 *
 */
public class AddSchoolEmailSubPage extends AbstractSubPage {

	/**
	 * The same list feeds getAllowedDomainsMessage and isSchoolEmail; with an empty list,
	 * isSchoolEmail returns false for every address.
	 */
	@NonNull
	private final List<String> schoolEmailSuffixes;

	/**
	 * Typed as a TextView although it is the input field, because only its text is read.
	 */
	private TextView emailEditText;

	/**
	 * @param mainView
	 * @param schoolEmailSuffixes the official email suffixes of the school
	 */
	public AddSchoolEmailSubPage(MainView mainView, @NonNull List<String> schoolEmailSuffixes) {
		super(mainView);
		this.schoolEmailSuffixes = schoolEmailSuffixes;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SCHOOL_EMAIL;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.add_school_email;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_add_school_email;
	}

	@Override
	protected void initComponents(View rootView) {
		TextView domainsTextView = (TextView) rootView.findViewById(R.id.subpage_add_school_email_domains_textview);
		domainsTextView.setText(this.getAllowedDomainsMessage());

		this.emailEditText = (TextView) rootView.findViewById(R.id.subpage_add_school_email_edittext);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard is opened once the view is attached, on the email field, so the user can
		// type at once.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.emailEditText);
	}

	private String getAllowedDomainsMessage() {
		// The suffixes are joined with ", " and put into the resource string; for example,
		// suffixes "a.edu" and "b.edu" give "a.edu, b.edu".
		return this.controller.getMainActivity().getString(R.string.only_email_domain_allowed, TextUtils.join(", ", this.schoolEmailSuffixes));
	}

	/**
	 * @return true if the email ends with one of the school email suffixes
	 */
	private boolean isSchoolEmail(String email) {
		for (String suffix : this.schoolEmailSuffixes) {
			if (Utils.toLowerCase(email).endsWith(Utils.toLowerCase(suffix))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// The UI action is reported complete at once, before validation and the request, because
		// every outcome is shown through a dialog instead.
		callback.onUIActionCompleted();

		final String email = this.emailEditText.getText().toString().trim();

		// The checks run in order: empty, then format, then domain. The first one that fails shows
		// its dialog, and nothing is sent.
		if ("".equals(email)) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.please_complete_all_fields));
			return;
		}
		if (Utils.isValidEmailString(email) == false) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address).setMessage(R.string.please_enter_valid_email));
			return;
		}
		if (this.isSchoolEmail(email) == false) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address).setMessage(this.getAllowedDomainsMessage()));
			return;
		}

		// Validate stays disabled while the request runs, so the same address can't be sent twice;
		// the callback restores both the button and the wait view whatever the result.
		this.setValidateButtonEnabled(false);
		this.setWaitViewVisible(true);
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);

		this.controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailAdd(email, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User _result, int _returnCode, String _errorMessage) {
				AddSchoolEmailSubPage.this.setWaitViewVisible(false);
				AddSchoolEmailSubPage.this.setValidateButtonEnabled(true);
				// A non-null user means the address was added; the confirmation dialog names the
				// email that was typed, then the page closes.
				if (_result != null) {
					//the email is added: the web service sent it the link that verifies it
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(AddSchoolEmailSubPage.this.controller.getMainActivity())
							.setMessage(AddSchoolEmailSubPage.this.controller.getMainActivity().getString(R.string.verification_link_sent, email)));
					AddSchoolEmailSubPage.this.closeSubPage();
					return;
				}

				// A network failure and a 400 each get their own message, and a 400 shows the
				// allowed domains again; every other code shows the internal error text.
				AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(AddSchoolEmailSubPage.this.controller.getMainActivity());
				if (_returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK) {
					params.setMessage(R.string.error_no_internet);
				}
				else if (_returnCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					//the email was refused
					params.setTitle(R.string.invalid_email_address).setMessage(AddSchoolEmailSubPage.this.getAllowedDomainsMessage());
				}
				else {
					params.setMessage(R.string.internal_error);
				}
				AndroidUtils.showOLLDialog(params);
			}
		});
	}
}
