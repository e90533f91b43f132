package com.games.gp.sdks.pay;

/**
 * One product request, as Payment parses it from the game's goods JSON.
 */
public class BuyInfo {
    public String payType;
    public String chargeId;
    public String chargeName;
    public String chargePrice;
    public int chargeIndex;
    public boolean isMonth;
    public PayCallback callback;
}
