package core;

/**
 * The device signing key of the account module. CommReq signs a request body (alias
 * "signatureAlias" of the device crypto manager) only while AccountManager holds one; until a key
 * is set there, requests go out with an empty signature.
 */
public class SignatureKey {
}
