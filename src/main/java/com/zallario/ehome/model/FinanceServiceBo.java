/*
 * Pairs one service type with its list of services. Both fields start as fresh empty objects, so
 * the getters return non-null values until a setter is handed null.
 */
package com.zallario.ehome.model;

import java.util.ArrayList;
import java.util.List;

public class FinanceServiceBo {
    private FinanceServiceTypeVo financeServiceTypeVo = new FinanceServiceTypeVo();
    private List<FinanceServiceVo> financeServiceVos = new ArrayList<>();

    public FinanceServiceTypeVo getFinanceServiceTypeVo() {
        return financeServiceTypeVo;
    }

    public void setFinanceServiceTypeVo(FinanceServiceTypeVo financeServiceTypeVo) {
        this.financeServiceTypeVo = financeServiceTypeVo;
    }

    /**
     * Returns the held list itself, so adding to it changes this object's contents.
     */
    public List<FinanceServiceVo> getFinanceServiceVos() {
        return financeServiceVos;
    }

    public void setFinanceServiceVos(List<FinanceServiceVo> financeServiceVos) {
        this.financeServiceVos = financeServiceVos;
    }
}
