/*
 * Holds one abnormal item of a cashier inspection as three string fields behind plain getters and
 * setters; nothing is validated, so ruleId, ruleName and status keep whatever text is set,
 * including null.
 */
package com.norbetro.online.retrofit.model;

import java.io.Serializable;

/** An abnormal item of a cashier inspection. */
public class PosAbnormalInfo implements Serializable {
    private String ruleId;
    private String ruleName;
    private String status;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
