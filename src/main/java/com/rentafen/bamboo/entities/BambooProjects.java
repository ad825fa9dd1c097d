package com.rentafen.bamboo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BambooProjects {

    private int size;

    @SerializedName("start-index")
    private int startIndex;

    @SerializedName("max-result")
    private int maxResult;

    @SerializedName("project")
    private List<BambooProject> projects;

    /**
     * True on the last page: the one whose start index plus its page size reaches the total.
     */
    public boolean isLimitReached() {
        return startIndex + maxResult >= size;
    }
}
