package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

/**
 * Gets the user's credentials on an integration (the school's own system), to sign up, sign in or link an academic account with it
 */
public final class IntegrationAuth {

    private IntegrationAuth() {}

    /**
     * Asks the user for his username, then his password, on the integration, with the integration's own prompts.
     * An integration without authentication needs none: the callback gets empty auth data at once.
     *
     * @param academicAccountInfo the academic account of the integration, its username (if linked) is proposed
     * @param callback gets the auth data, or null if the user cancelled
     */
    public static void performIntegrationAuth(@NonNull final OLLController controller, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull final IntegrationData integrationData, @NonNull final Callback<IntegrationAuthData> callback) {
        if (integrationData.isNoAuth()) {
            callback.result(new IntegrationAuthData("", ""));
            return;
        }

        AcademicAccount academicAccount = academicAccountInfo.getAcademicAccount();
        String knownUsername = ((academicAccount == null) || (academicAccount.username == null)) ? "" : academicAccount.username;

        AndroidUtils.showOLLDialog(IntegrationAuth.createInputDialogParams(controller.getMainActivity(), integrationData, callback)
            .setMessage(integrationData.app_credential_prompt_text)
            .setInputTextHint(integrationData.app_username_prompt)
            .setInitialInputText(knownUsername)
            .setTextInputType(InputType.TYPE_CLASS_TEXT)
            .setOutputTextCallback(new Callback<String>() {
                @Override
                public void result(@Nullable String username) {
                    IntegrationAuth.askPassword(controller, integrationData, (username == null) ? "" : username.trim(), callback);
                }
            }));
    }

    /**
     * second step: asks the password that goes with the username
     */
    private static void askPassword(@NonNull final OLLController controller, @NonNull IntegrationData integrationData, @NonNull final String username, @NonNull final Callback<IntegrationAuthData> callback) {
        AndroidUtils.showOLLDialog(IntegrationAuth.createInputDialogParams(controller.getMainActivity(), integrationData, callback)
            .setInputTextHint(integrationData.app_password_prompt)
            .setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .setOutputTextCallback(new Callback<String>() {
                @Override
                public void result(@Nullable String password) {
                    if (Utils.isStringNullOrEmpty(password)) {
                        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.please_complete_all_fields));
                        callback.result(null);
                        return;
                    }
                    callback.result(new IntegrationAuthData(username, password));
                }
            }));
    }

    /**
     * @return the params of an input dialog titled with the integration name, whose cancellation gives null to the callback
     */
    private static AndroidUtils.OLLDialogParams createInputDialogParams(@NonNull MainActivity activity, @NonNull IntegrationData integrationData, @NonNull final Callback<IntegrationAuthData> callback) {
        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                callback.result(null);
            }
        };

        return new AndroidUtils.OLLDialogParams(activity)
            .setTitle(integrationData.integration_short_name)
            .setNoOptionText(R.string.cancel)
            .setNoActionRunnable(cancelRunnable)
            .setCancelActionRunnable(cancelRunnable);
    }
}
