/*
 * Changes the current user's password. The user types the current password and the new one twice;
 * the page checks these on the device, then sends the current and new passwords to the web
 * service. Checking stops at the first rule that fails and shows a single dialog, so only one
 * problem is reported at a time. While the request runs, the validate button is disabled and the
 * wait view is shown. Success closes the page; failure restores the button and shows a message
 * chosen from the return code.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.net.HttpURLConnection;

/**
 * Sub page that lets the user change his password: his current password, then the new one twice
 *
 */
public class ChangePasswordSubPage extends AbstractSubPage {

	private TextView currentPasswordEditText;
	private TextView newPasswordEditText;
	private TextView confirmPasswordEditText;

	public ChangePasswordSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANGE_PASSWORD;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.change_password;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_change_password;
	}

	@Override
	protected void initComponents(View rootView) {
		this.currentPasswordEditText = (TextView) rootView.findViewById(R.id.subpage_change_password_current_edittext);
		this.newPasswordEditText = (TextView) rootView.findViewById(R.id.subpage_change_password_new_edittext);
		this.confirmPasswordEditText = (TextView) rootView.findViewById(R.id.subpage_change_password_confirm_edittext);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// Completed at once, since the results are reported through dialogs and not through the UI
		// action.
		callback.onUIActionCompleted();

		// The passwords are not trimmed, so leading or trailing spaces count toward the length and
		// the match check.
		String currentPassword = this.currentPasswordEditText.getText().toString();
		String newPassword = this.newPasswordEditText.getText().toString();
		String confirmPassword = this.confirmPasswordEditText.getText().toString();

		// errorMessageId stays null only when every rule passes. For example, new "abcde" with
		// confirmation "abcdf" reports too short, not a mismatch, because the length rule is
		// checked first.
		Integer errorMessageId = null;
		// all fields required
		if ("".equals(currentPassword) || "".equals(newPassword) || "".equals(confirmPassword)) {
			errorMessageId = R.string.please_complete_all_fields;
		}
		// Password must be 6 characters or more
		else if (newPassword.length() < 6) {
			errorMessageId = R.string.password_too_short;
		}
		else if (!newPassword.equals(confirmPassword)) {
			errorMessageId = R.string.passwords_dont_match;
		}
		if (errorMessageId != null) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(errorMessageId));
			return;
		}

		// Validate is disabled during the request so the change isn't sent twice; the callback
		// re-enables it before it branches.
		this.setValidateButtonEnabled(false);
		this.setWaitViewVisible(true);
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);

		this.controller.getWebserviceAPISubController().putCurrentPassword(currentPassword, newPassword, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User _result, int _returnCode, String _errorMessage) {
				ChangePasswordSubPage.this.setWaitViewVisible(false);
				ChangePasswordSubPage.this.setValidateButtonEnabled(true);
				// A non-null user means the web service accepted the current password and stored
				// the new one.
				if (_result != null) {
					ChangePasswordSubPage.this.closeSubPage();
					return;
				}

				// 400, 401 and 403 all give the bad-credentials message, the network code gives no
				// internet, and anything else gives internal error.
				int messageId;
				if (_returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK) {
					messageId = R.string.error_no_internet;
				}
				else if (_returnCode == HttpURLConnection.HTTP_BAD_REQUEST || _returnCode == HttpURLConnection.HTTP_UNAUTHORIZED || _returnCode == HttpURLConnection.HTTP_FORBIDDEN) {
					//the current password is not the right one
					messageId = R.string.error_bad_credentials;
				}
				else {
					messageId = R.string.internal_error;
				}
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(ChangePasswordSubPage.this.controller.getMainActivity()).setMessage(messageId));
			}
		});
	}
}
