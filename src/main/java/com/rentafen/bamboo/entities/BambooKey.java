/*
 * Key holder whose entityKey field nests another key of the same type.
 */
package com.rentafen.bamboo.entities;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BambooKey {

    private String key;

    private BambooKey entityKey;

}
