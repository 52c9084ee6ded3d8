/*
 * Stand-in for the MOL payment SDK's PaymentListener: the outcome of MOLPayment.pay, a status code and the
 * result Bundle ("result" = "A10000" when paid).
 */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int statusCode, Bundle result);
}
