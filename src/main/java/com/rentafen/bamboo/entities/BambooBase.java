package com.rentafen.bamboo.entities;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The fields that Bamboo gives every project, plan and result: its key, its name and its REST link.
 */
@Getter
@Setter
@ToString
public class BambooBase {

    private String key;

    private String name;

    private BambooLink link;
}
