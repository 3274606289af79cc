package com.galnelin.wrist.model;

public class WeightEvent {
    private String weight;

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }
}
