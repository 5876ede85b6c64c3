package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;

/**
 * Class containing integration authentication data
 */
public class IntegrationAuthData {

    /**
     * Both values are required non-null and cannot change after construction.
     */
    @NonNull
    public final String username;
    @NonNull
    public final String password;

    /**
     * Constructor
     *
     * @param _username username to associate with this {@link IntegrationAuthData}. Cannot be null
     * @param _password password to associate with this {@link IntegrationAuthData}. Cannot be null
     */
    public IntegrationAuthData(@NonNull String _username, @NonNull String _password) {
        this.username = _username;
        this.password = _password;
    }

}
