package com.rentafen.bamboo.entities;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What the server says of itself at /rest/api/latest/info.
 */
@Getter
@Setter
@ToString
public class BambooInfo {

    private String version;

    private String state;
}
