/*
 * Project entity whose plan methods pass through to the nested plans holder, which must be
 * present.
 */
package com.rentafen.bamboo.entities;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class BambooProject extends BambooBase {

    private BambooPlans plans;

    public List<BambooPlan> getPlans() {
        return plans.getPlans();
    }

    public int getTotalOfPlans() {
        return plans.getSize();
    }

    public String getUrl() {
        // Example: .../rest/api/latest/project/PRJ becomes .../browse/PRJ.
        return getLink().getHref().replaceFirst("rest/api/.*/project","browse");
    }
}
