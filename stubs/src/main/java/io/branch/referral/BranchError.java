package io.branch.referral;

/**
 * Stand-in for Branch's BranchError: the deep-link attribution service is not available here; the
 * error a session start would report. The stand-in answers from the opening link without a
 * server, so it reports none.
 */
public class BranchError {
}
