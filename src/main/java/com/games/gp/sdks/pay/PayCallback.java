/*
 * Receives the outcome of buying one product, named by its goods id.
 */
package com.games.gp.sdks.pay;

public interface PayCallback {
    void OnSuccess(String goodsId);

    void OnFail(String goodsId, String failMessage);
}
