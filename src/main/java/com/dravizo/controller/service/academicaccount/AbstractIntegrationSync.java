package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base class for performing a sync on integration data (through
 * {@link #performSync(IntegrationAuthData, long, int)} args)
 */
abstract class AbstractIntegrationSync {


    /**
     * Performs a sync of the integration data.
     *
     * @param userIntegrationAuthData : optional integration auth data to use for calls to integration server
     *                                (might be null, in which case it's up to the sub-class to retrieve it)
     * @param now: the timestamp in millis of when we started syncing
     * @param currentMinutesInDay: the current time in minutes in current day
     *              (can be used together with the student's day start to figure out which courses are currently happening)
     */
    public abstract void performSync(@Nullable IntegrationAuthData userIntegrationAuthData,
                                     long now,
                                     int currentMinutesInDay);


    /**
     * Set once in the constructor and never null; subclasses sync against this account.
     */
    @NonNull
    final AcademicAccountInfo academicAccountInfo;


    /**
     * Creates an instance of {@link AbstractIntegrationSync}
     *
     * @param accountInfo: the academic account info to perform the sync on
     */
    AbstractIntegrationSync(@NonNull AcademicAccountInfo accountInfo) {
        // The account is fixed for the life of the instance; syncing another account needs a new
        // instance.
        this.academicAccountInfo = accountInfo;
    }
}
