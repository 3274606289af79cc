/*
 * Holds one step or sleep record as plain mutable fields with getters and setters; every value but
 * the id is a string.
 */
package com.galnelin.wrist.util;

/**
 * One step or sleep record as the local tables keep it.
 */
public class StepInfo {

    private int id;
    private String step;
    private String distance;
    private String calorie;
    /**
     * For sleep segments, the begin and end are "HH:mm" times.
     */
    private String begin;
    private String end;
    /**
     * For sleep segments, the length in seconds as text.
     */
    private String time;
    /**
     * For sleep segments, the same seconds when the type is 1 (awake), otherwise "0".
     */
    private String wake;
    /**
     * Sleep type as the band writes it: 1 awake, 2 light, 3 deep.
     */
    private String type;

    public StepInfo() {
    }

    /**
     * This constructor leaves wake and type null; ToolUtil's sleep decoder starts from the empty
     * constructor and sets them itself.
     */
    public StepInfo(int id, String step, String distance, String calorie, String begin, String end, String time) {
        this.id = id;
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
        this.begin = begin;
        this.end = end;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWake() {
        return wake;
    }

    public void setWake(String wake) {
        this.wake = wake;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
