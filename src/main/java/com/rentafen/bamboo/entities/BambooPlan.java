/*
 * Plan entity that adds project data to BambooBase and derives a shorter display name and a browse
 * URL.
 */
package com.rentafen.bamboo.entities;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class BambooPlan extends BambooBase {

    private String projectName;

    private boolean enabled;

    private boolean isActive;

    private boolean isBuilding;

    @Override
    public String getName() {
        // Example: project Core with name "Core - Build" gives "Build"; replace removes every
        // "Core - ", not only a leading one.
        return super.getName().startsWith(projectName) ?
                super.getName().replace(getProjectSuffix(), "") : super.getName();
    }

    public String getPlanKey() {
        return getKey();
    }

    public String getUrl() {
        // Example: .../rest/api/latest/plan/PRJ-PLN becomes .../browse/PRJ-PLN.
        return getLink().getHref().replaceFirst("rest/api/.*/plan", "browse");
    }

    private String getProjectSuffix() {
        return projectName + " - ";
    }
}
