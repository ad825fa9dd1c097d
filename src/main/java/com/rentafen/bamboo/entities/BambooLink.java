/*
 * The href of a link object in Bamboo's JSON replies.
 */
package com.rentafen.bamboo.entities;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BambooLink {

    private String href;
}
