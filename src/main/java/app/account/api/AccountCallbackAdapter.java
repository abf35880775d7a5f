/*
 * Implements AccountCallback while declaring no members of its own.
 */
package app.account.api;

import contract.AccountCallback;

public class AccountCallbackAdapter implements AccountCallback {
}
