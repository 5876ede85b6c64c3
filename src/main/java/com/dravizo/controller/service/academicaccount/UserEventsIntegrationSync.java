/*
 * Drives the user-events integration sync for one academic account, deciding from the stored sync
 * status instead of querying the server first. When a sync this client started is pending (sync
 * status 2), performSync compares the given server sync time with the one saved when the post
 * succeeded. It then either starts a full schedule sync (status 3) or records no change (status
 * 4). Otherwise, given auth data, startUpdateEventsSync posts a new events sync whose callback
 * stores the start times and sets status 2. Results land in the shared AcademicAccountInfo,
 * followed by clearing its change flag and notifying the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.utils.Utils;

/**
 * Class responsible of handling user events integration synchronization
 */
class UserEventsIntegrationSync extends AbstractIntegrationSync {

    /**
     * Constructor
     *
     * @param _academicAccountInfo the {@link AcademicAccountInfo} to sync for
     */
    UserEventsIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo) {
        super(_academicAccountInfo);
    }

    /**
     * Starts the events update sync process
     *
     * @param _authData new auth data to start sync with
     * @param _academicAccountLastSyncTimeMillis the last integration sync time
     * @param _initialAccountStatus the initial account status
     */
    private void startUpdateEventsSync(@NonNull IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {


        // Whether to send the stored cipher password depends on that password being non-empty, not
        // on the account's cipher flag; the same boolean picks the password and is passed as the
        // flag to postUserEventIntegrationSync.
        final boolean cipherPassword = !Utils.isStringNullOrEmpty(academicAccountInfo.getCipherPassword());


        PostRequestCallBackAsyncWrapper<PlainTextResource> postPlainTextResourceRequestCallBackAsyncWrapper = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>() {

            @Override
            protected void requestResult(PlainTextResource result, int httpCode, String errorCode) {
                // A 403 with "account_data" drops the account and cipher password and sets status
                // 5; any other 403 is handled like a generic failure with sync status 1.
                if (httpCode == 403) {
                    if ("account_data".equals(errorCode)) {
                        // we wont be able to do the sync
                        academicAccountInfo.setAcademicAccount(null);
                        academicAccountInfo.setCipherPassword("");
                        academicAccountInfo.setAccountStatus(5);
                    } else {
                        academicAccountInfo.setAccountStatus(_initialAccountStatus);
                        academicAccountInfo.setSyncStatus(1);
                    }
                } else if (httpCode == 404) {
                    // deleted
                    academicAccountInfo.setAcademicAccount(null);
                    academicAccountInfo.setCipherPassword("");
                    academicAccountInfo.setAccountStatus(2);
                } else if (httpCode == 200) {

                    // These saved times are what performSync compares on its next run to tell
                    // whether the events sync has produced new data.
                    academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
                    academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);

                    academicAccountInfo.setAccountStatus(_initialAccountStatus);
                    academicAccountInfo.setSyncStatus(2);
                } else {

                    // other error
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);
                    academicAccountInfo.setSyncStatus(1);
                }

                academicAccountInfo.setAccountChangeOccurring(false);

                academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }

        });

        IntegrationData integrationData = academicAccountInfo.getIntegrationData();
        if (integrationData == null) {
            // no integration data, report as a failed request
            postPlainTextResourceRequestCallBackAsyncWrapper.requestCompleted(null, -1, null);
            return;
        }
        academicAccountInfo.service.getWsAPIBridge().postUserEventIntegrationSync(
                academicAccountInfo.getAcademicAccountId(),
                cipherPassword ? academicAccountInfo.getCipherPassword() : _authData.password,
                integrationData.auth_method, cipherPassword,
                postPlainTextResourceRequestCallBackAsyncWrapper);

        postPlainTextResourceRequestCallBackAsyncWrapper.runAndWaitAsyncResult();
    }

    /* (non-Javadoc)
     * @see com.dravizo.controller.service.academicaccount.AbstractIntegrationSync#performSync(com.dravizo.controller.service.academicaccount.IntegrationAuthData, long, int)
     */
    @Override
    public void performSync(@Nullable final IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {

        if (this.academicAccountInfo.getSyncStatus() == 2) {

            // Example: a saved server time of 1000 and a passed 1000 give status 4; a passed 1400
            // saves 1400 as the last successful sync, sets status 3 and starts a full sync.
            boolean syncTimeHasChanged = (_academicAccountLastSyncTimeMillis != academicAccountInfo.getLastStartedSyncServerTime());

            if (syncTimeHasChanged) {
                academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
                academicAccountInfo.setSyncStatus(3);

                // starting full sync
                academicAccountInfo.service.getScheduleManager().startFullSync();
            } else {
                academicAccountInfo.setSyncStatus(4);
            }

        } else {
            // no sync in progress, starting a new one
            if (_authData != null) {
                startUpdateEventsSync(_authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
                // The return skips the shared tail below, because the post callback restores the
                // status, clears the flag and notifies.
                return;
            }
        }

        // Reached from both time-comparison branches, and also when no auth data was given, in
        // which case only the initial status is restored.
        academicAccountInfo.setAccountStatus(_initialAccountStatus);
        academicAccountInfo.setAccountChangeOccurring(false);
        academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
    }

}
