/*
 * Gson holder for a plan list read from the JSON key plan, with the reported size kept apart from
 * the list.
 */
package com.rentafen.bamboo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BambooPlans {

    private int size;

    @SerializedName("plan")
    private List<BambooPlan> plans;
}
