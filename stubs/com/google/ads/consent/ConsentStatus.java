// Stand-in for the consent SDK: the statuses a user's ad consent can have.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
