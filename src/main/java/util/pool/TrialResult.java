package util.pool;

/**
 * What the trial history says about one theme: whether it was tried, and the expiry status of
 * that trial.
 */
public class TrialResult {
    public final Boolean trial;
    public final Boolean status;

    public TrialResult(Boolean trial, Boolean status) {
        this.trial = trial;
        this.status = status;
    }
}
