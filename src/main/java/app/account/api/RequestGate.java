package app.account.api;

/**
 * The emergency contact requests' model. The presenters send their requests through NetClient
 * themselves, so it holds nothing yet.
 */
public class RequestGate {
}
