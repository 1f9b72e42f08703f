package com.sylatra.itrainer.marutitrainerapp.datamodels;

/**
 * One nominee row of the score and report lists. Local only. The scores start as "" because the
 * lists compare them without a null check.
 */
public class CommonNomineeDetails {
    public String trainingId;
    public String nomineeId;
    public String name;
    public String mspin;
    public String mobile;
    public String preScore = "";
    public String postScore = "";
    public String ratings;
}
