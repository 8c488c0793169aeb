// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): the product's daily check of subscribers' e-mail verification.
package com.zoho.me.security.alert.bean;

public interface EmailVerificationSch extends Runnable {
}
