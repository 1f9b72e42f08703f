package com.sylatra.itrainer.marutitrainerapp.datamodels;

import java.io.Serializable;

/**
 * One TBL_Training_Date row: day "1", "2"..., date dd/MM/yyyy, status "", "On Going",
 * "Completed", "Cancelled" or "Closed" (starts as "" because callers read it unchecked).
 */
public class DateCommonList implements Serializable {
    public String day;
    public String status = "";
    public String date;
    public String trainingId;
    public String uploaded;
}
