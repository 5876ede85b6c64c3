/*
 * Updates the user's academic account through a single PUT and, on success, replaces the session's
 * current user with the returned one. performSync returns at once when the account info holds no
 * academic account or no auth data is given. Otherwise the callback sets either the initial status
 * with sync status 1 on a null result, or status 4 with sync status 3; either way it then clears
 * the change flag and notifies the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;

/**
 * Class responsible of handling old user academic account synchronization
 */
class UserIntegrationSync extends AbstractIntegrationSync {

    /**
     * Constructor
     *
     * @param _academicAccountInfo the {@link AcademicAccountInfo} to sync for
     */
    UserIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo) {
        super(_academicAccountInfo);
    }

    /* (non-Javadoc)
     * @see com.dravizo.controller.service.academicaccount.AbstractIntegrationSync#performSync(com.dravizo.controller.service.academicaccount.IntegrationAuthData, long, int)
     */
    @Override
    public void performSync(@Nullable final IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
        AcademicAccount academicAccount = academicAccountInfo.getAcademicAccount();
        // These early returns leave the account status, the change-occurring flag and the model
        // untouched.
        if (academicAccount == null) {
            return;
        }
        if (_authData == null) {
            // nothing can be done...
            return;
        }

        PutRequestCallBackAsyncWrapper<User> putUserRequestCallBackAsyncWrapper = new PutRequestCallBackAsyncWrapper<>(new PutRequestCallBack<User>() {

            @Override
            protected void requestResult(@Nullable User result) {
                if (result == null) {
                    // error
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);
                    academicAccountInfo.setSyncStatus(1);
                } else {
                    // success
                    academicAccountInfo.service.getSessionManager().setCurrentUser(result);
                    academicAccountInfo.setAccountStatus(4);
                    academicAccountInfo.setSyncStatus(3);
                }

                academicAccountInfo.setAccountChangeOccurring(false);

                academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }

        });

        IntegrationData integrationData = academicAccountInfo.getIntegrationData();
        if (integrationData == null) {
            // no integration data, report as a failed request
            putUserRequestCallBackAsyncWrapper.requestCompleted(null, -1, null);
            return;
        }
        // Always sends the password from the given auth data together with the account's own
        // cipher flag, keyed by the academic account's id rather than the account info's id.
        academicAccountInfo.service.getWsAPIBridge().putUserAcademicAccountSync(
                academicAccount.id,
                _authData.password,
                integrationData.auth_method, academicAccountInfo.isCipherPassword(),
                putUserRequestCallBackAsyncWrapper);

        putUserRequestCallBackAsyncWrapper.runAndWaitAsyncResult();
    }

}
