// Stand-in for the SponsorPay SDK: mediation.SPMediationAdapter, the base type of a mediated ad network's adapter.
package com.sponsorpay.mediation;

public abstract class SPMediationAdapter {
}
