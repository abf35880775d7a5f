/*
 * Receives the loaded account profile for its owning MainActivity; onProfileLoaded ignores the
 * profile and changes nothing.
 */
package com.transsion.theme;

import account.AccountApi;

import com.transsion.xaccounter.Profile;

class ProfileCallback implements AccountApi.ProfileListener {
    final MainActivity owner;

    ProfileCallback(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProfileLoaded(Profile profile) {
    }
}
