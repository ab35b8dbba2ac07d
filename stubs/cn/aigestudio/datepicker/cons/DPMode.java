// Stand-in for aigestudio DatePicker's cn.aigestudio.datepicker.cons.DPMode: how many dates a pick takes.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /** One date; a tap on a day picks it. */
    SINGLE
}
